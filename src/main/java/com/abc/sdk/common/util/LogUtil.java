/*
 * Writes SDK messages at info, debug or error level under the tag ABCSdk. String.valueOf turns a
 * null message into the text "null".
 */
package com.abc.sdk.common.util;

import android.util.Log;

/**
 * SDK logger on android.util.Log. Every method accepts null.
 */
public class LogUtil {
    private static final String TAG = "ABCSdk";

    public static void log(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        // A null tag falls back to ABCSdk.
        Log.i(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
