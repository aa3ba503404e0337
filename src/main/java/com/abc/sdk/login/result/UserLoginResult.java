package com.abc.sdk.login.result;

import com.abc.sdk.common.entity.BaseResult;

import org.json.JSONObject;

/**
 * A login reply under "UserLoginResp": the user and session, the values LoginResult hands to the
 * game (isVIP, smsPrices, timestamp, sign, phone), the activation flag (1 asks for a code), the
 * anti-addiction state, and setPassword when a phone login's account has no password yet.
 */
public class UserLoginResult extends BaseResult {
    public String userId = "", userName = "", token = "", sessionId = "", phone = "", smsPrices = "", sign = "";
    public int isVIP, activate, antiAddiction;
    public long timestamp;
    public boolean setPassword;

    @Override
    public void parseJson(JSONObject jo) {
        super.parseJson(jo);
        JSONObject root = jo == null ? null : jo.optJSONObject("UserLoginResp");
        if (root != null) {
            userId = root.optString("userId", "");
            userName = root.optString("userName", "");
            token = root.optString("token", "");
            sessionId = root.optString("sessionId", "");
            phone = root.optString("phone", "");
            smsPrices = root.optString("smsPrices", "");
            sign = root.optString("sign", "");
            isVIP = root.optInt("isVIP");
            activate = root.optInt("activate");
            antiAddiction = root.optInt("antiAddiction");
            timestamp = root.optLong("timestamp");
            setPassword = root.optBoolean("setPassword");
        }
    }
}
