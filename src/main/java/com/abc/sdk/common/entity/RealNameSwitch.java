package com.abc.sdk.common.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Real-name verification of the logged-in account, kept in the preferences file "abc_real_name":
 * the mode and tips the login stores with save(), the local "verified" mark, and the switch the
 * floating menu reads. With nothing stored the mode is NOT_NEED and the account is not verified.
 */
public class RealNameSwitch {

    public enum Mode {
        MUST, NOT_MUST, NOT_NEED
    }

    private static final String PREFS_NAME = "abc_real_name";
    private static final String KEY_MODE = "mode";
    private static final String KEY_TIPS = "tips";
    private static final String KEY_VCODE_NOT_REQUIRED = "vcodeNotRequired";
    private static final String KEY_ANTI_ADDICTION = "antiAddictionRequired";
    private static final String KEY_VERIFIED = "verified";
    private static final String KEY_ENABLED = "enabled";

    private Mode mode = Mode.NOT_NEED;
    private String tipsHtml = "";
    private boolean vcodeNotRequired = false;
    private boolean antiAddictionRequired = false;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores what the login reply says about real-name verification for this account.
     */
    public static void save(Context context, Mode mode, String tipsHtml, boolean vcodeNotRequired,
                            boolean antiAddictionRequired) {
        prefs(context).edit().putString(KEY_MODE, mode.name()).putString(KEY_TIPS, tipsHtml)
                .putBoolean(KEY_VCODE_NOT_REQUIRED, vcodeNotRequired)
                .putBoolean(KEY_ANTI_ADDICTION, antiAddictionRequired).commit();
    }

    /**
     * Forgets everything stored, the verified mark included.
     */
    public static void reset(Context context) {
        prefs(context).edit().clear().commit();
    }

    public static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).commit();
    }

    public void load(Context context) {
        SharedPreferences p = prefs(context);
        mode = Mode.valueOf(p.getString(KEY_MODE, Mode.NOT_NEED.name()));
        tipsHtml = p.getString(KEY_TIPS, "");
        vcodeNotRequired = p.getBoolean(KEY_VCODE_NOT_REQUIRED, false);
        antiAddictionRequired = p.getBoolean(KEY_ANTI_ADDICTION, false);
    }

    public boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public boolean isVerified(Context context) {
        return prefs(context).getBoolean(KEY_VERIFIED, false);
    }

    public void markVerified(Context context) {
        prefs(context).edit().putBoolean(KEY_VERIFIED, true).commit();
    }

    public Mode getMode() {
        return mode;
    }

    public String getTipsHtml() {
        return tipsHtml;
    }

    public boolean isVcodeNotRequired() {
        return vcodeNotRequired;
    }

    public boolean isAntiAddictionRequired() {
        return antiAddictionRequired;
    }
}
