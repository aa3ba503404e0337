package com.abc.sdk.login.api;

import android.content.Context;

import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.login.params.ActiveActionParams;
import com.abc.sdk.login.params.GameLoginParams;
import com.abc.sdk.login.params.PayDealParams;
import com.abc.sdk.login.params.RealNameParams;
import com.abc.sdk.pay.common.entity.ChargeParams;
import com.abc.sdk.pay.common.entity.PayOrderParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request bodies of the login and account calls. Every body carries the base fields:
 * the app's id, key, channel and game id, the device id, and the logged-in user's uid and token
 * ("" before a login). The parameters are named as the callers fill them.
 */
public class RequestJsonBuilder {
    private static RequestJsonBuilder instance = null;
    private final Context context;

    private RequestJsonBuilder(Context context) {
        this.context = context;
    }

    public static synchronized RequestJsonBuilder getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new RequestJsonBuilder(context);
        }
        return instance;
    }

    public JSONObject buildBaseParams() {
        return put(new JSONObject(), "appId", SdkPreferences.getAppId(context), "appKey", SdkPreferences.getAppKey(context),
                "channel", SdkPreferences.getChannel(context), "gameId", SdkPreferences.getGameId(context),
                "deviceId", DeviceInfo.getDeviceId(context), "uid", DeviceInfo.getUid(context),
                "token", DeviceInfo.getToken(context));
    }

    /** The base fields with the given key/value pairs put over them. */
    JSONObject with(Object... pairs) {
        return put(buildBaseParams(), pairs);
    }

    static JSONObject put(JSONObject jo, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                jo.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public JSONObject buildGameLogin(GameLoginParams params) {
        return with("streamlining", params.streamlining);
    }

    public JSONObject buildWxEwmResult(PayOrderParams params) {
        return with("orderId", params.getOrderId());
    }

    public JSONObject buildValidUser() {
        return buildBaseParams();
    }

    public JSONObject buildActiveAction(ActiveActionParams params) {
        return with("userName", params.userName, "activeCode", params.activeCode);
    }

    public JSONObject buildAdSplashPic(String uid, String pageParam) {
        return with("uid", uid, "page", pageParam);
    }

    public JSONObject buildBindUnbindPhone(String userName, String phone, String vcode, int type) {
        return with("userName", userName, "phone", phone, "vcode", vcode, "type", type);
    }

    public JSONObject buildModifyAccount(String uid, String token, String newAccount, String password) {
        return with("uid", uid, "token", token, "newAccount", newAccount, "password", password);
    }

    /** type: 1 name and password, 2 QQ id, 8 WeChat id, 11 phone and code (in password). */
    public JSONObject buildUserLogin(String userName, String password, int type, String pwdReg) {
        return with("userName", userName, "password", password, "type", type, "pwdReg", pwdReg);
    }

    public JSONObject buildRealName(RealNameParams params) {
        return with("phone", params.phone, "vcode", params.vcode, "realName", params.realName, "idCard", params.identityCard);
    }

    /** type: 1 by name, 2 by phone (userName is the phone, with its code). */
    public JSONObject buildUserRegister(String userName, String password, String suggestedName, String vcode, int type) {
        return with("userName", userName, "password", password, "suggestedName", suggestedName, "vcode", vcode, "type", type);
    }

    public JSONObject buildVerifyCode(String userName, String phone, int type) {
        return with("userName", userName, "phone", phone, "type", type);
    }

    public JSONObject buildPayDeal(PayDealParams params) {
        return with("month", params.month);
    }

    public JSONObject buildGeneratedAccount() {
        return buildBaseParams();
    }

    /**
     * With no new password the password is set as it is (after a phone login). The account is
     * named by userName; the session's token goes in the base fields.
     */
    public JSONObject buildModifyPassword(String userName, String token, String password, String newPassword, int type) {
        return with("userName", userName, "password", password, "newPassword", newPassword, "type", type);
    }

    public JSONObject buildOneKeyGame() {
        return buildBaseParams();
    }

    public JSONObject buildRecordUserRole(ChargeParams params) {
        return with("serverId", params.getServerId(), "serverName", params.getServerName(), "roleId", params.getRoleId(),
                "roleName", params.getRoleName(), "roleLevel", params.getRoleLevel());
    }

    public JSONObject buildAccountVerifyCode() {
        return buildBaseParams();
    }
}
