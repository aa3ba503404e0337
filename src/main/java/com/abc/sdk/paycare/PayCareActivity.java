/*
 * Shows an order passed in through intent extras and the server's WeChat charge text for that
 * order. start packs the order into extras; onCreate reads them back to fill a format string, and
 * queryResult reads orderId again from the same intent. The query result or a network-failure text
 * replaces the result view's text each time a query finishes, and any click that is not the query
 * button closes the screen.
 */
package com.abc.sdk.paycare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.abc.sdk.common.entity.WxChargeResult;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.pay.common.entity.PayOrderParams;
import com.abc.sdk.utils.ResUtil;

/**
 * Pay-care (代充): shows an order for someone else to pay and the server's result for its WeChat
 * QR pay (GET_WX_EWM_RESULT), asked on opening and on each tap of the query button.
 */
public class PayCareActivity extends Activity implements View.OnClickListener {
    private TextView resultView;

    /**
     * These extra keys must match the ones read in onCreate and queryResult; fee travels as an int
     * and is read back with default 0.
     */
    public static void start(Activity activity, String o_id, String p_name, String p_id, String p_desc, int fee, String user) {
        Intent intent = new Intent(activity, PayCareActivity.class);
        intent.putExtra("orderId", o_id);
        intent.putExtra("productName", p_name);
        intent.putExtra("productId", p_id);
        intent.putExtra("productDesc", p_desc);
        intent.putExtra("fee", fee);
        intent.putExtra("user", user);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "abc_paycare_activity"));
        // The order text is a format string filled in argument order: order id, product name,
        // product id, product description, fee as text, then user; a missing string extra is
        // passed as null.
        Intent intent = getIntent();
        ((TextView) findViewById(ResUtil.getId(this, "abc_pay_title"))).setText(ResUtil.getStringId(this, "abc_paycare_title"));
        ((TextView) findViewById(ResUtil.getId(this, "abc_paycare_order"))).setText(getString(
                ResUtil.getStringId(this, "abc_paycare_order"), intent.getStringExtra("orderId"),
                intent.getStringExtra("productName"), intent.getStringExtra("productId"),
                intent.getStringExtra("productDesc"), String.valueOf(intent.getIntExtra("fee", 0)),
                intent.getStringExtra("user")));
        // resultView must be assigned before queryResult runs, since onPostExecute writes to it.
        resultView = (TextView) findViewById(ResUtil.getId(this, "abc_paycare_result"));
        findViewById(ResUtil.getId(this, "abc_pay_close")).setOnClickListener(this);
        findViewById(ResUtil.getId(this, "abc_paycare_query")).setOnClickListener(this);
        queryResult();
    }

    private void queryResult() {
        // Only the order id is set on these params.
        final PayOrderParams params = new PayOrderParams();
        params.setOrderId(getIntent().getStringExtra("orderId"));
        new BackgroundTask<WxChargeResult>() {
            @Override
            protected WxChargeResult doInBackground() {
                // A null return here makes onPostExecute show the network-failure string instead
                // of wxChargeText.
                return LoginApiClient.getInstance(PayCareActivity.this).getWxCharge(params);
            }

            @Override
            protected void onPostExecute(WxChargeResult result) {
                resultView.setText(result != null ? result.wxChargeText
                        : getString(ResUtil.getStringId(PayCareActivity.this, "abc_pay_pay_network_fail")));
            }

            @Override
            public Activity getOwnerActivity() {
                return PayCareActivity.this;
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name on each click; every other view with this listener, which here
        // is only the close button, finishes the activity.
        if (v.getId() == ResUtil.getId(this, "abc_paycare_query")) {
            queryResult();
        } else {
            finish();
        }
    }
}
