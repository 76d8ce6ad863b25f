package me.welretor.image;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Utils {

    /**
     * Reads a JSON object of strings; an empty map when the data is no such object.
     */
    public static Map<String, String> deserializeJsonToMap(byte[] data) {
        Map<String, String> map = null;
        try {
            map = new Gson().fromJson(new String(data, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() { }.getType());
        } catch (JsonSyntaxException e) {
            // Not a JSON object of strings.
        }
        return map == null ? new HashMap<String, String>() : map;
    }

    public static boolean canIntentBeHandled(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
