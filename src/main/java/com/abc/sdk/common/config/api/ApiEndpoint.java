package com.abc.sdk.common.config.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.abc.sdk.login.api.LoginApiClient;

import java.util.Locale;

/**
 * The SDK server's endpoints. Account calls go to the address in manifest meta-data
 * ABC_SERVER_URL, pay calls to ABC_PAY_SERVER_URL; an endpoint's path is its name in lower case.
 */
public enum ApiEndpoint {
    GAME_LOGIN, GET_WX_EWM_RESULT, VALID_USER, ACTIVE_ACTION, AD_SPLASH_PIC, USER_LOGIN,
    BIND_UNBIND_PHONE, MODIFY_ACCOUNT, REAL_NAME_ACTION, USER_REGISTER, GET_VERIFY_CODE, GET_CHARGE,
    GET_PAYDEAL, GET_PAYLIST, RETURN_CHARGERESULT, GET_GENERATED_ACCOUNT, MODIFY_PASSWORD, ONE_KEY_GAME,
    RECORD_USERROLE, GET_ACCOUNT_VERIFY_CODE, GET_SHARE, REGBTN_ACTION;

    public String getUrl() {
        return baseUrl("ABC_SERVER_URL") + name().toLowerCase(Locale.US);
    }

    public String getPayUrl() {
        return baseUrl("ABC_PAY_SERVER_URL") + name().toLowerCase(Locale.US);
    }

    /** Read on every call from LoginApiClient's context, so a changed setting takes effect at once. */
    private static String baseUrl(String key) {
        Context c = LoginApiClient.appContext;
        String url = "";
        try {
            Bundle meta = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData;
            url = meta != null && meta.getString(key) != null ? meta.getString(key) : "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
