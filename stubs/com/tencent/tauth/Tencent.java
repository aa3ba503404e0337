package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's entry class (com.tencent.tauth.Tencent), which no registry
 * serves; QQ sign-in is not rebuilt. There is no QQ app here, so login and shareToQzone answer
 * the listener themselves, on the main thread: cancel, unless setSignedInUser named the QQ user
 * signed in on this device (only a test's own call does that), who is then signed in and shares.
 */
public class Tencent {
    private static String signedInOpenId = null;
    private final String appId;
    private String accessToken = null;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Names the QQ user signed in on this device; null means none, so every call is cancelled. */
    public static void setSignedInUser(String openId) {
        signedInOpenId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId = signedInOpenId;
        if (openId == null) {
            answer(listener, null);
            return 0;
        }
        accessToken = Integer.toHexString((appId + openId + System.nanoTime()).hashCode());
        try {
            answer(listener, new JSONObject().put("openid", openId).put("access_token", accessToken)
                    .put("expires_in", 7776000));
        } catch (JSONException e) {
            answer(listener, null);
        }
        return 0;
    }

    public void logout(Context context) {
        accessToken = null;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, signedInOpenId == null ? null : new JSONObject());
    }

    /**
     * With the real SDK the QQ app's reply comes back through onActivityResult; here login and
     * share have answered already, so no result is ours to hand on.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void answer(final IUiListener listener, final JSONObject response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response == null)
                    listener.onCancel();
                else
                    listener.onComplete(response);
            }
        });
    }
}
