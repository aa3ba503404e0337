/*
 * Converts an account between its fields and a JSON object keyed "a", "b" and "c". buildJson
 * writes all three keys. parseJson reads them back onto the current values, so a partial object
 * changes only the keys it carries.
 */
package com.abc.sdk.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account: name, password and login type (1 = account and password).
 */
public class AccountInfo implements JsonEntity {
    /**
     * The same short keys serve buildJson and parseJson, so renaming one changes both the written
     * form and the read form.
     */
    private static final String KEY_USERNAME = "a";
    private static final String KEY_PASSWORD = "b";
    private static final String KEY_TYPE = "c";

    public String username = "";
    public String password = "";
    public int type = 1;

    public AccountInfo() {
    }

    public AccountInfo(String username, String password, int type) {
        this.username = username;
        this.password = password;
        this.type = type;
    }

    @Override
    public JSONObject buildJson() {
        // Any JSONException gives null rather than a partly built object.
        try {
            return new JSONObject().put(KEY_USERNAME, username).put(KEY_PASSWORD, password).put(KEY_TYPE, type);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String getShortName() {
        return "AccountInfo";
    }

    /**
     * Reads the account's own object (the init reply's "at" block); absent keys keep their
     * values.
     */
    @Override
    public void parseJson(JSONObject jo) {
        if (jo == null) {
            return;
        }
        // Each key falls back to the field's current value; for example {"a":"x"} sets username to
        // x and leaves password and type as they were.
        username = jo.optString(KEY_USERNAME, username);
        password = jo.optString(KEY_PASSWORD, password);
        type = jo.optInt(KEY_TYPE, type);
    }
}
