package com.talvavo.apps.util;

import android.util.Log;

/**
 * Logging helpers that the app's classes import statically.
 */
public class LogUtils {

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGW(String tag, String message) {
        Log.w(tag, message);
    }
}
