// Stand-in for UnionPay's pay screen (a billing plug-in that can't be had here). It pays nothing:
// it answers "fail" at once, unless a test has called setPaid(true), and then "success".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static boolean paid = false;

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", paid ? "success" : "fail");
        setResult(RESULT_OK, data);
        finish();
    }
}
