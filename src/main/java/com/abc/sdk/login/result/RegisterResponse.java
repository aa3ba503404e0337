/*
 * Turns the register reply into flat fields: BaseResult parses the status block, its code and
 * message are copied out, then the session and loginInfo objects under "RegisterResp" are read,
 * each only when present.
 */
package com.abc.sdk.login.result;

import com.abc.sdk.common.entity.BaseResult;

import org.json.JSONObject;

/**
 * The register reply: code and message from "Result", and under "RegisterResp" the new account's
 * session and how the login goes on (autoLogin, loginFlag = anti-addiction).
 */
public class RegisterResponse extends BaseResult {
    /**
     * Integer.MIN_VALUE stays until parseJson copies resultCode in.
     */
    public int code = Integer.MIN_VALUE;
    public String message = "";
    public Session session = new Session();
    public LoginInfo loginInfo = new LoginInfo();

    public static class Session {
        public String userId = "", token = "", sessionId = "";
    }

    public static class LoginInfo {
        public int autoLogin, loginFlag;
    }

    @Override
    public void parseJson(JSONObject jo) {
        super.parseJson(jo);
        code = resultCode;
        message = resultMessage;
        JSONObject root = jo == null ? null : jo.optJSONObject("RegisterResp");
        JSONObject s = root == null ? null : root.optJSONObject("session");
        JSONObject l = root == null ? null : root.optJSONObject("loginInfo");
        // A missing block leaves its holder at its defaults: empty strings for the session, 0 for
        // autoLogin and loginFlag.
        if (s != null) {
            session.userId = s.optString("userId", "");
            session.token = s.optString("token", "");
            session.sessionId = s.optString("sessionId", "");
        }
        if (l != null) {
            // optInt yields 0 when the key is absent or not a number, the same as a server 0.
            loginInfo.autoLogin = l.optInt("autoLogin");
            loginInfo.loginFlag = l.optInt("loginFlag");
        }
    }
}
