package com.abc.sdk.pay.weixin;

import com.abc.sdk.common.entity.BaseResult;

import org.json.JSONObject;

/**
 * 微信充值响应，包含预充值ID和返回码; keys c-f of "WxChargeResp" give the web pay page, the H5
 * request address, its pay info and the order status address.
 */
public class PrepayResponse extends BaseResult {
    public static final int MODE_ALT = 1;
    public static final int MODE_DEFAULT = 2;
    public static final int MODE_OTHER = 3;
    private final String resultKey = "a";
    private final String messageKey = "b";
    public String prepayId = "";
    public int returnCode = MODE_DEFAULT;
    public String webPayUrl = "", requestUrl = "", payInfo = "", statusUrl = "";
    public String packageName = "";

    public PrepayResponse() {

    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            super.parseJson(json);
            // Returns the value mapped by name if it exists, coercing it if
            // necessary, or null if no such mapping exists.
            JSONObject o = json.optJSONObject("WxChargeResp");
            if (o != null) {
                prepayId = o.optString(messageKey, "");
                returnCode = o.optInt(resultKey, 2);
                webPayUrl = o.optString("c", "");
                requestUrl = o.optString("d", "");
                payInfo = o.optString("e", "");
                statusUrl = o.optString("f", "");
            }
        }
    }

}
