package app.meta;

import java.io.Reader;

/**
 * Reads JSON text for JsonObject.
 */
public final class JsonReader extends com.google.gson.stream.JsonReader {

    public JsonReader(Reader in) {
        super(in);
    }
}
