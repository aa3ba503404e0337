/*
 * Reads a string or a colour resource through the given context, which must not be null.
 */
package com.abc.sdk.common.util;

import android.content.Context;

/**
 * Reads strings and colours by resource id.
 */
public class MessageUtil {

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static int getColor(Context context, int colorResId) {
        return context.getResources().getColor(colorResId);
    }
}
