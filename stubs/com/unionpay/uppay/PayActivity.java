// Stand-in for the UnionPay plug-in's pay screen (com.unionpay.uppay.PayActivity), a billing
// service that can't be had: it ends at once with the "pay_result" extra, "fail" (unpaid) unless a
// test sets payResult ("success" or "cancel").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    public static String payResult = "fail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
        finish();
    }
}
