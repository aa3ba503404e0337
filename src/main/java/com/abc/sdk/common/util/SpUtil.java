package com.abc.sdk.common.util;

import android.content.Context;

/**
 * Boolean flags kept in named SharedPreferences files. A null context reads false and writes
 * nothing.
 */
public class SpUtil {

    public static boolean getBoolean(Context context, String file, String key) {
        return context != null && context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        if (context != null) {
            context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
        }
    }
}
