package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

/**
 * The init reply's account-list block ("i"). Nothing reads its contents; its presence is what
 * GameLoginResp checks.
 */
public class AccountList implements JsonEntity {
    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return "i";
    }

    @Override
    public void parseJson(JSONObject jo) {
    }
}
