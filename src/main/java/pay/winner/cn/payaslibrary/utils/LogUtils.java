/*
 * Sends debug messages to Logcat only when init has found the app debuggable; until init runs,
 * debug is false and every message is dropped.
 */
package pay.winner.cn.payaslibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Description: 调试日志,只在可调试的应用里输出
 */
public class LogUtils {
    private static final String TAG = "payaslibrary";
    private static boolean debug;

    public static void init(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void log(String msg) {
        // The one-argument form always uses the payaslibrary tag.
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
