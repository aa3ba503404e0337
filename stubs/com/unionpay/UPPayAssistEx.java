// Stand-in for the UnionPay payment plug-in's launcher (UnionPay's SDK can't be had here).
// It starts the stand-in pay screen com.unionpay.uppay.PayActivity for result; that screen
// answers with the "pay_result" extra.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    private static final int REQUEST_CODE = 10;

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        return startPayByJAR((Activity) context, PayActivity.class, spId, sysProvider, tn, mode);
    }

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                    String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
