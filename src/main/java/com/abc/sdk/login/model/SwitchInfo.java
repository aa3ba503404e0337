package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.JsonEntity;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.login.api.LoginApiClient;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The init reply's switch block ("ak"): each entry is a SdkPreferences setting under its own key
 * (e.g. SDK_EXT_USER_CENTRY_URL_ADDRESS, SDK_EXT_MENUE_USERCENT) and is stored as it comes,
 * numbers as ints, booleans as booleans, the rest as strings, where the menu and the web pages
 * read them.
 */
public class SwitchInfo implements JsonEntity {
    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return "ak";
    }

    @Override
    public void parseJson(JSONObject jo) {
        if (jo == null || LoginApiClient.appContext == null) {
            return;
        }
        for (Iterator<String> keys = jo.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = jo.opt(key);
            if (value instanceof Integer) {
                SdkPreferences.putIntValue(LoginApiClient.appContext, key, (Integer) value);
            } else if (value instanceof Boolean) {
                SdkPreferences.putBooleanValue(LoginApiClient.appContext, key, (Boolean) value);
            } else {
                SdkPreferences.putStringValue(LoginApiClient.appContext, key, String.valueOf(value));
            }
        }
    }
}
