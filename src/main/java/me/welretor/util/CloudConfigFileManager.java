/*
 * Parses the bundled event configuration JSON into an Admin object with Gson.
 */
package me.welretor.util;

import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import me.welretor.R;
import me.welretor.model.Admin;

/**
 * Reads the event's configuration, shipped with the app as res/raw/event_config.json.
 */
public class CloudConfigFileManager {

    public static Admin getEventConfig(Context context) {
        // Each call opens and parses the resource again, so callers that need it repeatedly can
        // keep the result.
        return new Gson().fromJson(new InputStreamReader(
                context.getResources().openRawResource(R.raw.event_config), StandardCharsets.UTF_8), Admin.class);
    }
}
