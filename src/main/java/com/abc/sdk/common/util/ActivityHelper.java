package com.abc.sdk.common.util;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the SDK's open activities; a finished activity drops out once it is collected.
 */
public class ActivityHelper {
    private static final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static synchronized void register(Activity activity) {
        activities.add(activity);
    }
}
