/*
 * Checks whether WeChat is installed, opens a web page to get it, or sends a WeChat pay request
 * built from a charge's payInfo JSON. Nothing in launchPay checks for the app, so
 * isWeixinInstalled is the check a caller can make first.
 */
package com.abc.sdk.pay.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat app pay. WeChat answers the game app's own wxapi.WXPayEntryActivity, which hands the
 * result on to WeixinPayView.handlePayResult.
 */
public class WeixinAppUtil {
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    /**
     * Asks the package manager for the WeChat package with no flags, so only presence is tested;
     * exceptions other than NameNotFoundException pass on to the caller.
     */
    public static boolean isWeixinInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openInstallPage(Activity activity) {
        // If no app on the device handles a web VIEW intent, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://weixin.qq.com/")));
    }

    /**
     * The charge's payInfo is WeChat's pay request as JSON: appid, partnerid, prepayid, package,
     * noncestr, timestamp, sign.
     */
    public static void launchPay(Activity activity, WeixinCharge charge) {
        try {
            // Malformed payInfo lands in the catch below, which prints the trace and sends
            // nothing, so the caller is not told.
            JSONObject json = new JSONObject(charge.getPayInfo());
            PayReq req = new PayReq();
            // optString gives "" for a missing key, so an absent field still produces a request,
            // with that field empty.
            req.appId = json.optString("appid");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.packageValue = json.optString("package");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.sign = json.optString("sign");
            // The API is created and registered with the appid taken from the pay info itself, so
            // each call registers again before sending.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
            api.registerApp(req.appId);
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
