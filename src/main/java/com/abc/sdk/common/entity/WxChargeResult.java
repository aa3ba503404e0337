/*
 * Parses a charge reply: the inherited "Result" block first, then wxChargeText and wxChargeCode
 * from keys "b" and "a" inside "WxChargeResp".
 */
package com.abc.sdk.common.entity;

import org.json.JSONObject;

public class WxChargeResult extends BaseResult {
    private final String KEY_WX_CODE = "a";
    private final String KEY_WX_TEXT = "b";

    public static final int KEY_WX_CHARGE_CODE = 2;
    public static final int CODE_TYPE_B = 1;
    public static final int CODE_TYPE_C = 3;


    /**
     * 返回提示文本
     */
    public String wxChargeText = "";
    /**
     * 返回编码
     */
    public int wxChargeCode = WxChargeResult.KEY_WX_CHARGE_CODE;


    @Override
    public void parseJson(JSONObject jo) {
        if (null == jo) {
            return;
        }

        super.parseJson(jo);

        // optJSONObject yields null for a missing or non-object value, so both fields keep their
        // defaults; an absent "a" also gives 2.
        JSONObject joRoot = jo.optJSONObject("WxChargeResp");
        if (null != joRoot) {
            wxChargeText = joRoot.optString(KEY_WX_TEXT, "");
            wxChargeCode = joRoot.optInt(KEY_WX_CODE, WxChargeResult.KEY_WX_CHARGE_CODE);
        }

    }
}
