package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

/**
 * The init reply's bind block ("j"). Nothing reads its contents; its presence is what
 * GameLoginResp checks.
 */
public class BindInfo implements JsonEntity {
    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return "j";
    }

    @Override
    public void parseJson(JSONObject jo) {
    }
}
