package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

/**
 * The WeChat QR page of the init reply (block "aq"): its address under "url".
 */
public class WxQrInfo implements JsonEntity {
    public String url = "";

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return "aq";
    }

    @Override
    public void parseJson(JSONObject jo) {
        if (jo != null) {
            url = jo.optString("url", "").trim();
        }
    }
}
