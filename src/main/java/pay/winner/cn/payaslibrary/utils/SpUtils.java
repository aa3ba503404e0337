/*
 * Reads and writes single values in one private SharedPreferences file. Every write uses apply, so
 * it is saved to disk in the background while a read right after already sees it.
 */
package pay.winner.cn.payaslibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: 本地存储(会话 token、登录手机号 name、服务器时间差 time)
 */
public class SpUtils {
    private static final String FILE_NAME = "payaslibrary";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /** The stored text, or "" when there is none. */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        // Returns 0 when the key is absent, which RequestSender then adds as a zero clock offset.
        return sp(context).getLong(key, 0);
    }

    public static void clearAll(Context context) {
        // Removes every key in the file in one edit.
        sp(context).edit().clear().apply();
    }
}
