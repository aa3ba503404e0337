package net.qualeren.sdk;

/**
 * Stand-in for the log switch of the screen-recorder vendor's SDK (outside code, not served): only
 * isDebug, which SdkConfigUtil reads. Debug output is off.
 */
public class SdkLog {
    public static boolean isDebug() {
        return false;
    }
}
