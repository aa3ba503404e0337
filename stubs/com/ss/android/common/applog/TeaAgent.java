/*
 * Stand-in for the TeaAgent statistics SDK (com.ss.android.common.applog): not the real SDK.
 * It keeps the config it is given and logs the page resumes and pauses it would report; before
 * init it does nothing.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {
    private static TeaConfig config;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
    }

    public static void onResume(Context context) {
        report("resume", context);
    }

    public static void onPause(Context context) {
        report("pause", context);
    }

    private static void report(String event, Context context) {
        if (config != null) {
            Log.i("TeaAgent", config.appName + "/" + config.channel + "/" + config.aid + " " + event + " " + context.getClass().getName());
        }
    }
}
