/*
 * Turns objects into JSON text and back, with the app's shared Gson from GsonUtil.
 */
package com.fenvolia.common;

public class JsonSerializer {
    private static final JsonSerializer instance = new JsonSerializer();

    public static JsonSerializer getInstance() {
        return instance;
    }

    public String toJson(Object object) {
        return GsonUtil.getGson().toJson(object);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return GsonUtil.getGson().fromJson(json, clazz);
    }

    public String serialize(Object object) {
        return toJson(object);
    }

    public <T> T deserialize(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }
}
