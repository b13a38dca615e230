/*
 * Stand-in for the Baidu BOS SDK's log switch com.baidubce.util.BLog, written from its caller
 * ui.activity.NewUploadActivity (enableLog). Once enabled, the stand-in BosClient logs its requests.
 */
package com.baidubce.util;

import android.util.Log;

public class BLog {

    private static volatile boolean enabled;

    public static void enableLog() {
        enabled = true;
    }

    public static void d(String message) {
        if (enabled) {
            Log.d("BOS", message);
        }
    }
}
