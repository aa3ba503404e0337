package com.abc.sdk.common.entity;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONObject;

/**
 * The device id and the account logged in on it, kept for this process. The login stores the
 * account with setAccount; a reply carrying a "DeviceInfo" object updates the values it holds.
 * Every getter returns "" rather than null.
 */
public class DeviceInfo implements JsonEntity {
    private static String deviceId = "";
    private static String uid = "";
    private static String userName = "";
    private static String password = "";
    private static String phoneNumber = "";

    /**
     * 获取设备信息: the Android id.
     */
    public static void collect(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = id == null ? "" : id;
    }

    public static void clear(Context context) {
        deviceId = uid = userName = password = phoneNumber = "";
    }

    public static void setAccount(String uid, String userName, String password, String phoneNumber) {
        DeviceInfo.uid = valueOf(uid);
        DeviceInfo.userName = valueOf(userName);
        DeviceInfo.password = valueOf(password);
        DeviceInfo.phoneNumber = valueOf(phoneNumber);
    }

    public static String getDeviceId(Context context) {
        if (deviceId.length() == 0) {
            collect(context);
        }
        return deviceId;
    }

    public static String getUid(Context context) {
        return uid;
    }

    public static String getUserName(Context context) {
        return userName;
    }

    public static String getPassword(Context context) {
        return password;
    }

    /**
     * The phone bound to the account.
     */
    public static String getPhoneNumber(Context context) {
        return phoneNumber;
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return "DeviceInfo";
    }

    @Override
    public void parseJson(JSONObject jo) {
        JSONObject root = jo == null ? null : jo.optJSONObject(getShortName());
        if (root != null) {
            setAccount(root.optString("uid", uid), root.optString("userName", userName),
                    root.optString("password", password), root.optString("phoneNumber", phoneNumber));
        }
    }
}
