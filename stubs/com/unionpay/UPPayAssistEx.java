// Stand-in for the UnionPay payment plug-in's entry point (com.unionpay.UPPayAssistEx), a billing
// service that can't be had: it starts the stand-in pay screen, which answers "fail" (unpaid)
// unless a test sets com.unionpay.uppay.PayActivity.payResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                    String tn, String mode) {
        activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", tn).putExtra("mode", mode),
                REQUEST_CODE);
        return 0;
    }

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        return startPayByJAR(activity, PayActivity.class, spId, sysProvider, tn, mode);
    }
}
