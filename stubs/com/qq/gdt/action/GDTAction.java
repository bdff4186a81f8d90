/*
 * Stand-in for Tencent's GDT conversion SDK, which ships only as a download and is an ad service:
 * each call writes one android.util.Log line, tag GDTAction, naming the call and its arguments.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
    private static final String TAG = "GDTAction";

    public static void init(Context context, String actionSetId, String secretKey, String userId) {
        Log.i(TAG, "init(" + actionSetId + ", " + secretKey + ", " + userId + ")");
    }

    public static void logAction(String actionType) {
        Log.i(TAG, "logAction(" + actionType + ")");
    }

    public static void logAction(String actionType, JSONObject params) {
        Log.i(TAG, "logAction(" + actionType + ", " + params + ")");
    }
}
