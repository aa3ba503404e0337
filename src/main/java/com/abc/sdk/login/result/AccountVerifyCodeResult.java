package com.abc.sdk.login.result;

import com.abc.sdk.common.entity.BaseResult;

import org.json.JSONObject;

/**
 * The picture code reply: code from "Result", and under "AccountVerifyCodeResp" the image as
 * base64 PNG.
 */
public class AccountVerifyCodeResult extends BaseResult {
    public int code = Integer.MIN_VALUE;
    public Data data = new Data();

    public static class Data {
        public String image = "";
    }

    @Override
    public void parseJson(JSONObject jo) {
        super.parseJson(jo);
        code = resultCode;
        JSONObject root = jo == null ? null : jo.optJSONObject("AccountVerifyCodeResp");
        if (root != null) {
            data.image = root.optString("image", "");
        }
    }
}
