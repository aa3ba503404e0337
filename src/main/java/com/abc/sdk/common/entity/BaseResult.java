/*
 * Reads the shared result block of a server reply: parseJson takes the object under "Result" and
 * fills resultCode and resultMessage from its keys "a" and "b"; a null reply or a missing block
 * leaves both at their defaults.
 */
package com.abc.sdk.common.entity;

import org.json.JSONObject;

public class BaseResult implements JsonEntity {
    private final String KEY_RESULT_ROOT = "Result";

    /**
     * 0代表成功，其他代表失败
     */
    private final String KEY_RESULT_CODE = "a";
    private final String KEY_RESULT_MSG = "b";

    public static final int RESULT_OK = 0;
    /**
     * Stays Integer.MIN_VALUE when no code was parsed, so an unparsed result never equals
     * RESULT_OK.
     */
    public int resultCode = Integer.MIN_VALUE;
    public String resultMessage = "";

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return KEY_RESULT_ROOT;
    }

    @Override
    public void parseJson(JSONObject jo) {
        if (null == jo) {
            return;
        }

        JSONObject joRoot = (JSONObject) jo.opt(getShortName());
        if (null == joRoot) {
            return;
        }

        resultCode = joRoot.optInt(KEY_RESULT_CODE, Integer.MIN_VALUE);
        resultMessage = joRoot.optString(KEY_RESULT_MSG, "");
    }
}
