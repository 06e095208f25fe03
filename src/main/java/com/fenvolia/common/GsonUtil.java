/*
 * Holds the one Gson instance that the app uses for its JSON (JsonSerializer, the extender
 * deserializer of common8).
 */
package com.fenvolia.common;

import com.google.gson.Gson;

public class GsonUtil {
    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
