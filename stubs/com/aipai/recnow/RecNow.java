/*
 * Stand-in for the RecNow screen-recorder SDK (com.aipai.recnow): not the real SDK. It records
 * nothing; it keeps whether it was started and whether its toolbar is enabled and shown.
 */
package com.aipai.recnow;

import android.app.Application;
import android.util.Log;

public class RecNow {
    private static Application application;
    private static boolean toolbarEnabled, toolbarShown;

    public static void initializeWithApplication(Application app) {
        application = app;
    }

    public static void enableToolbar() {
        toolbarEnabled = application != null;
    }

    public static void showToolbar() {
        toolbarShown = toolbarEnabled;
        Log.i("RecNow", "toolbar shown: " + toolbarShown);
    }

    public static void hideToolbar() {
        toolbarShown = false;
        Log.i("RecNow", "toolbar hidden");
    }
}
