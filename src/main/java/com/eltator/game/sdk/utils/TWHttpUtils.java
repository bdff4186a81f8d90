/*
 * Reads one value from the app's manifest meta-data through the PackageManager.
 * CommonFunctionUtils uses this to find the site id.
 */
package com.eltator.game.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class TWHttpUtils {

    /**
     * The app's manifest meta-data value under key, or null when there is none.
     */
    public static Object getObjectFromMateData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, and this guard
            // keeps that case from throwing. The value keeps whatever type the Bundle holds, such
            // as an Integer for a number.
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package name should always be found, but this case also gives null,
            // like a missing key.
            return null;
        }
    }
}
