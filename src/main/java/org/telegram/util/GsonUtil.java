package org.telegram.util;

import com.google.gson.Gson;

/** One shared Gson for the JSON bodies that the screens build and read. */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static Gson GetGson() {
        return gson;
    }
}
