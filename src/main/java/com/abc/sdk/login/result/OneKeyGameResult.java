package com.abc.sdk.login.result;

import org.json.JSONObject;

/**
 * The quick account's reply: a login reply that also carries the new account's password.
 */
public class OneKeyGameResult extends UserLoginResult {
    public String password = "";

    @Override
    public void parseJson(JSONObject jo) {
        super.parseJson(jo);
        JSONObject root = jo == null ? null : jo.optJSONObject("UserLoginResp");
        if (root != null) {
            password = root.optString("password", "");
        }
    }
}
