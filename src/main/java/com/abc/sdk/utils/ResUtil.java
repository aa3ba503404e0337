/*
 * Wraps Resources.getIdentifier so callers pass a resource name and type and get back its int id,
 * looked up in the package of the context they pass.
 */
package com.abc.sdk.utils;

import android.content.Context;

/**
 * Looks up resource ids by name in the app's own package. Each method returns 0 when the name is
 * not found.
 */
public final class ResUtil {

    private ResUtil() {
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    /**
     * Searches context.getPackageName(), so a resource must belong to the app that owns the
     * context; the lookup runs by name on every call, as in PayCareActivity.onClick, which
     * resolves ids on each click.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
