/*
 * Wraps a Gson object, parsed from a JsonReader or taken from a parent, and reads values by key.
 * The string and int reads give the caller's default when the key is missing or holds a
 * non-primitive value. getObject gives null for a missing value or one that is not an object. get
 * wraps array values in JsonArray and hands every other element, or null, back as Gson gives it.
 */
package app.meta;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Set;

/**
 * A JSON object: values by key, with a default for a missing one. get gives a JsonArray for an
 * array value.
 */
public final class JsonObject {

    private final com.google.gson.JsonObject object;

    public JsonObject(JsonReader reader) {
        this(JsonParser.parseReader(reader).getAsJsonObject());
    }

    private JsonObject(com.google.gson.JsonObject object) {
        this.object = object;
    }

    public Object get(String key) {
        JsonElement value = object.get(key);
        // Only arrays are wrapped; objects and primitives come back as raw Gson elements.
        return value != null && value.isJsonArray() ? new JsonArray(value.getAsJsonArray()) : value;
    }

    public JsonObject getObject(String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonObject() ? new JsonObject(value.getAsJsonObject()) : null;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsInt() : defaultValue;
    }

    public Set<String> keySet() {
        return object.keySet();
    }
}
