/*
 * Reads the SDK's site id from the manifest meta-data and returns it as text.
 */
package com.eltator.gamesdk.base;

import android.content.Context;

import com.eltator.game.sdk.utils.TWHttpUtils;

import java.util.Objects;

public class CommonFunctionUtils {
    /**
     * Manifest meta-data key of the SDK's site id.
     */
    public static final String SITE_ID = "TW_SITE_ID";

    public static String getSiteId(Context context) {
        // Objects.toString turns any stored type into text, so a stored Integer 1001 gives "1001".
        // A missing key stays null instead of becoming "null".
        return Objects.toString(TWHttpUtils.getObjectFromMateData(context, SITE_ID), null);
    }
}
