package com.eltator.gamesdk.base;

import android.content.Context;

import com.eltator.game.sdk.utils.TWHttpUtils;

public class CommonFunctionUtils {
    /**
     * Manifest meta-data key of the SDK's site id.
     */
    public static final String SITE_ID = "TW_SITE_ID";

    public static String getSiteId(Context context) {
        Object siteId = TWHttpUtils.getObjectFromMateData(context, SITE_ID);
        return siteId == null ? null : String.valueOf(siteId);
    }
}
