package com.abc.sdk.common.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Real-name verification of the logged-in account: the mode comes from the init reply (key "o",
 * SdkPreferences.getRealName: "1" MUST, "2" NOT_MUST, anything else NOT_NEED); the local
 * "verified" mark of each account (by the logged-in uid) and the switch the floating menu reads
 * are kept in the preferences file "abc_real_name". Nothing sends tips or vcode settings, so the
 * view asks for phone and code, and for name and ID number whenever real-name is needed.
 */
public class RealNameSwitch {

    public enum Mode {
        MUST, NOT_MUST, NOT_NEED
    }

    private static final String PREFS_NAME = "abc_real_name";
    private static final String KEY_VERIFIED = "verified";
    private static final String KEY_ENABLED = "enabled";

    private Mode mode = Mode.NOT_NEED;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Forgets the verified marks; the menu switch stays with the entry point that set it, and the
     * mode with the init reply.
     */
    public static void reset(Context context) {
        prefs(context).edit().clear().putBoolean(KEY_ENABLED, prefs(context).getBoolean(KEY_ENABLED, false)).commit();
    }

    public static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).commit();
    }

    public void load(Context context) {
        String m = SdkPreferences.getRealName(context);
        mode = "1".equals(m) ? Mode.MUST : "2".equals(m) ? Mode.NOT_MUST : Mode.NOT_NEED;
    }

    public boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public boolean isVerified(Context context) {
        return prefs(context).getBoolean(KEY_VERIFIED + DeviceInfo.getUid(context), false);
    }

    public void markVerified(Context context) {
        prefs(context).edit().putBoolean(KEY_VERIFIED + DeviceInfo.getUid(context), true).commit();
    }

    public Mode getMode() {
        return mode;
    }

    public String getTipsHtml() {
        return "";
    }

    public boolean isVcodeNotRequired() {
        return false;
    }

    public boolean isAntiAddictionRequired() {
        return mode != Mode.NOT_NEED;
    }
}
