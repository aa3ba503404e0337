package com.abc.sdk.common.config.api;

import com.abc.sdk.common.entity.SdkPreferences;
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
        String url = SdkPreferences.getMetaData(LoginApiClient.appContext, key);
        return url.endsWith("/") ? url : url + "/";
    }
}
