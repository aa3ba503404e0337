package com.abc.sdk.common.util;

import android.content.Context;
import android.os.SystemClock;

import com.abc.sdk.common.entity.InitInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Click debounce, the settings kept after init, a few stored strings and the user's auto-login
 * switch. Methods taking a Context do nothing (or read defaults) for a null one.
 */
public class ClickGuard {
    private static final String PREFS_NAME = "abc_click_guard";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_AUTO_LOGIN = "autoLogin";
    private static final long CLICK_INTERVAL = 1000;

    private static InitInfo initInfo;
    private static long lastClickTime = -CLICK_INTERVAL;

    public static void init(Context context, InitInfo info) {
        initInfo = info;
    }

    /**
     * null until init has run.
     */
    public static InitInfo getInitInfo(Context context) {
        return initInfo;
    }

    public static void saveMessage(Context context, String message) {
        saveString(context, KEY_MESSAGE, message);
    }

    public static void saveString(Context context, String key, String value) {
        if (context != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        }
    }

    /**
     * false within a second of the last allowed click. A clock that has not moved on since then
     * (a new process, or a test's fresh clock) lets the click through.
     */
    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now > lastClickTime && now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * The id of a notice: the MD5 hex of its text, so an unchanged notice keeps its id.
     */
    public static String getNoticeId(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text);
        }
    }

    /**
     * The user's auto-login switch, on until turned off.
     */
    public static boolean isAutoLoginEnabled(Context context) {
        return context == null || context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AUTO_LOGIN, true);
    }

    public static void setAutoLoginEnabled(Context context, boolean enabled) {
        SpUtil.putBoolean(context, PREFS_NAME, KEY_AUTO_LOGIN, enabled);
    }

    /**
     * Whether a login start first tries the saved login: the user's auto-login switch.
     */
    public static boolean shouldCheckStartup(Context context) {
        return isAutoLoginEnabled(context);
    }
}
