package com.abc.sdk.login.result;

import com.abc.sdk.common.entity.BaseResult;

import org.json.JSONObject;

/**
 * The real-name reply: code and message from "Result", and under "RealNameResp" the value that
 * becomes the login's anti-addiction state (1 a minor).
 */
public class RealNameResponse extends BaseResult {
    public int code = Integer.MIN_VALUE;
    public String message = "";
    public Data data = new Data();

    public static class Data {
        private int value;

        public int getValue() {
            return value;
        }
    }

    @Override
    public void parseJson(JSONObject jo) {
        super.parseJson(jo);
        code = resultCode;
        message = resultMessage;
        JSONObject root = jo == null ? null : jo.optJSONObject("RealNameResp");
        if (root != null) {
            data.value = root.optInt("value");
        }
    }
}
