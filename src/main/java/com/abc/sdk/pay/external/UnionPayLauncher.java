/*
 * Starts the UnionPay client through UPPayAssistEx with a server-issued transaction number and a
 * mode string chosen by the caller.
 */
package com.abc.sdk.pay.external;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;

public class UnionPayLauncher {
    public static final String MODE_RELEASE = "00";
    public static final String MODE_TEST = "01";
    /**
     * 银联支付
     * 
     * @param activity
     * @param tn 从服务器得到的参数
     * @param releaseOrTest 支付模式
     */
    public static void startUnionPay(Activity activity, String tn, String releaseOrTest) {

        UPPayAssistEx.startPay(activity, null, null, tn, releaseOrTest);
    }
}
