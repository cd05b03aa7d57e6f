/*
 * Wraps a Gson array so that callers can read its length and its float elements by index without
 * using Gson types.
 */
package app.meta;

/**
 * A JSON array, read by index.
 */
public final class JsonArray {

    private final com.google.gson.JsonArray array;

    JsonArray(com.google.gson.JsonArray array) {
        this.array = array;
    }

    public int size() {
        return array.size();
    }

    public float getFloat(int index) {
        return array.get(index).getAsFloat();
    }
}
