/*
 * Collects model, brand, Android release and ANDROID_ID into one JSON object and returns its text.
 */
package com.eltator.gamesdk.statistics.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    /**
     * The device's parameters as one JSON text.
     */
    public static String getDeviceParams(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("model", Build.MODEL);
            params.put("brand", Build.BRAND);
            params.put("os_version", Build.VERSION.RELEASE);
            // Settings.Secure may return null here. JSONObject.put with a null value removes the
            // key, so android_id is then simply missing.
            params.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
}
