package com.abc.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.abc.sdk.common.util.StringUtils;
import com.abc.sdk.pay.WebViewActivity;

/**
 * Starts an H5 pay request: requestUrl with payInfo appended as its query. Types 222 and 223 open
 * in the browser, which hands on to WeChat; their result comes from the order status query after
 * PayStatusDialog, so nothing is posted here. Other types open in WebViewActivity, which posts the
 * result to the handler.
 */
public class ChargeHelper {
    private final Activity activity;
    private final int chargeType;
    private final String payInfo;

    public ChargeHelper(Activity activity, boolean isWeixin, int chargeType, String payInfo) {
        this.activity = activity;
        this.chargeType = chargeType;
        this.payInfo = payInfo;
    }

    public void startCharge(String requestUrl, Handler handler, int what) {
        String url = requestUrl;
        if (!StringUtils.isEmpty(payInfo)) {
            url = requestUrl + (requestUrl.contains("?") ? "&" : "?") + payInfo;
        }
        if (chargeType == 222 || chargeType == 223) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            WebViewActivity.start(activity, handler, what, url, "", 0, "", chargeType);
        }
    }
}
