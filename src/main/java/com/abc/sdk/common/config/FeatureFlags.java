package com.abc.sdk.common.config;

/**
 * Switches and settings of the running SDK, most of them filled from the init reply
 * (GameLoginResp).
 */
public class FeatureFlags {
    public static boolean initialized = false;

    /**
     * TeaAgent statistics start only when all three are non-empty; the init fills them from the
     * manifest meta-data TEA_AID, TEA_APP_NAME and TEA_CHANNEL.
     */
    public static String teaAid = "";
    public static String teaAppName = "";
    public static String teaChannel = "";

    /** Intervals from the init reply ("r" and "t"). */
    public static int shortInterval = 30;
    public static int longInterval = 180;

    public static boolean accountListEnabled = false;
    public static boolean bindEnabled = false;
    public static boolean switchEnabled = false;
    public static boolean thirdEnabled = false;

    /** The account login link on the phone login screen. */
    public static boolean commonLoginEnabled = true;
    /** Third-party login buttons; QQ and WeChat follow thirdEnabled. */
    public static boolean qqLoginEnabled = false;
    public static boolean sinaLoginEnabled = false;
    public static boolean weixinLoginEnabled = false;

    public static boolean loginSucceeded = false;
}
