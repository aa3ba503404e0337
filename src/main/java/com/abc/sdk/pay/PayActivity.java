/*
 * Runs the cashier. start puts the order into Intent extras and keeps the listener in a static
 * field. onCreate rebuilds a PayInfoParams from those extras plus the logged-in uid and game id,
 * and loadPayList fetches the channel list on a BackgroundTask behind a waiting dialog. Each
 * channel becomes a button. Choosing one builds the matching BasePayView, which reads the order
 * and channel back through getOrderInfo and getPayChannel, so payChannel must be set before that
 * view is built. Close, back and the pay views all end in callback, which drops the listener
 * before calling it and then finishes.
 */
package com.abc.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.JsonUtil;
import com.abc.sdk.common.views.WaitingDialogs;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.pay.common.entity.ChargeOption;
import com.abc.sdk.pay.common.entity.PayCallbackInfo;
import com.abc.sdk.pay.common.entity.PayInfoParams;
import com.abc.sdk.pay.common.entity.PayListParams;
import com.abc.sdk.pay.common.views.BasePayView;
import com.abc.sdk.pay.external.AsPayView;
import com.abc.sdk.pay.tianhong.TianhongPay;
import com.abc.sdk.pay.webpay.WebPayView;
import com.abc.sdk.pay.weixin.WeixinPayView;
import com.abc.sdk.utils.ResUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cashier: shows the order, asks the server for the pay channels (GET_PAYLIST), hosts the pay
 * view of the chosen channel, routes the pay plug-ins' activity results back to it and hands the
 * result to the game's ABCPayListener once. Closing without a result reports statusCode -1.
 */
public class PayActivity extends Activity implements View.OnClickListener {
    /**
     * These are the request codes onActivityResult matches when routing a result to the current
     * pay view.
     */
    public static final int REQUEST_AS_PAY = 20001, REQUEST_TIANHONG = 1;

    /** The listener can't travel in an Intent; it is dropped once called. */
    private static ABCPayListener payListener;

    private PayInfoParams orderInfo;
    private ChargeOption payChannel;
    private BasePayView payView;
    private Dialog waitingDialog;

    public static void start(Context context, String orderId, String productName, String productId, String productDesc,
                             String productPic, int fee, String roleName, String serverId, int orientation, int virtualFee,
                             ABCPayListener listener) {
        // The short form passes an empty mark, which onCreate stores as the order's extInfo.
        start(context, orderId, productName, productId, productDesc, productPic, "", fee, roleName, serverId,
                orientation, virtualFee, listener);
    }

    /**
     * orientation is Configuration.ORIENTATION_PORTRAIT (1) or _LANDSCAPE (2); other values leave
     * it to the device.
     */
    public static void start(Context context, String orderId, String productName, String productId, String productDesc,
                             String productPic, String mark, int fee, String user, String serverId, int orientation,
                             int currency, ABCPayListener listener) {
        // The listener is kept statically because the Intent carries only the order fields. A
        // later start call overwrites it.
        payListener = listener;
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("productName", productName);
        intent.putExtra("productId", productId);
        intent.putExtra("productDesc", productDesc);
        intent.putExtra("productPic", productPic);
        intent.putExtra("mark", mark);
        intent.putExtra("fee", fee);
        intent.putExtra("user", user);
        intent.putExtra("serverId", serverId);
        intent.putExtra("orientation", orientation);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int orientation = intent.getIntExtra("orientation", 0);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(ResUtil.getLayoutId(this, "abc_pay_activity"));
        orderInfo = new PayInfoParams();
        orderInfo.setUserId(DeviceInfo.getUid(this)); // the logged-in account
        orderInfo.setGameId(SdkPreferences.getGameId(this));
        orderInfo.setOrderId(intent.getStringExtra("orderId"));
        orderInfo.setProductName(intent.getStringExtra("productName"));
        orderInfo.setProductId(intent.getStringExtra("productId"));
        orderInfo.setProductDesc(intent.getStringExtra("productDesc"));
        orderInfo.setProductPic(intent.getStringExtra("productPic"));
        // The "user" extra, the game's role or user argument, becomes the role name.
        orderInfo.setRoleName(intent.getStringExtra("user"));
        orderInfo.setServerId(intent.getStringExtra("serverId"));
        orderInfo.setExtInfo(intent.getStringExtra("mark"));
        // A missing fee extra reads as 0.
        orderInfo.setFee(intent.getIntExtra("fee", 0));

        ((TextView) findViewById(ResUtil.getId(this, "abc_pay_product"))).setText(
                intent.getStringExtra("productName") + "  " + intent.getStringExtra("productDesc"));
        ((TextView) findViewById(ResUtil.getId(this, "abc_pay_fee"))).setText(
                getString(ResUtil.getStringId(this, "abc_pay_fee"), String.valueOf(orderInfo.getFee())));
        // Only the close button uses this activity as its listener, so onClick always means
        // "close".
        findViewById(ResUtil.getId(this, "abc_pay_close")).setOnClickListener(this);
        loadPayList();
    }

    private void loadPayList() {
        // The dialog stays up until the reply arrives, whatever that reply holds.
        waitingDialog = WaitingDialogs.showWaitingDialog(this);
        // The int fee widens to the request's double amount, so 600 is sent as 600.0.
        final PayListParams params = new PayListParams(orderInfo.getUserId(), orderInfo.getGameId(),
                orderInfo.getServerId(), orderInfo.getFee());
        new BackgroundTask<String>() {
            @Override
            protected String doInBackground() {
                return LoginApiClient.getInstance(PayActivity.this).getPayList(params);
            }

            @Override
            protected void onPostExecute(String reply) {
                WaitingDialogs.dismissWaitingDialog(waitingDialog);
                // Building the buttons runs in onPostExecute, which BackgroundTask calls after
                // doInBackground ends.
                showPayList(reply);
            }

            @Override
            public Activity getOwnerActivity() {
                return PayActivity.this;
            }
        }.execute();
    }

    private void showPayList(String reply) {
        // With no parsed BaseResult, or a code other than RESULT_OK, only a toast appears and no
        // buttons are built.
        BaseResult result = (BaseResult) JsonUtil.fromJson(BaseResult.class, reply);
        if (result == null || result.resultCode != BaseResult.RESULT_OK) {
            // The server's message is shown when it is non-empty; otherwise the local network-fail
            // text is shown.
            showToastMsg(result != null && result.resultMessage.length() != 0 ? result.resultMessage
                    : getString(ResUtil.getStringId(this, "abc_pay_pay_network_fail")));
            return;
        }
        LinearLayout list = (LinearLayout) findViewById(ResUtil.getId(this, "abc_pay_channels"));
        JSONArray channels;
        try {
            // The reply is parsed a second time as raw JSON to reach PayListResp.list. If that
            // path is missing, the list counts as empty and the status check alone has passed, so
            // no buttons appear.
            channels = new JSONObject(reply).getJSONObject("PayListResp").getJSONArray("list");
        } catch (JSONException e) {
            channels = new JSONArray();
        }
        for (int i = 0; i < channels.length(); i++) {
            // Each button captures its own final channel, so a click selects the entry that button
            // was built from.
            final ChargeOption channel = new ChargeOption(channels.optJSONObject(i));
            Button button = new Button(this);
            button.setText(channel.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectChannel(channel);
                }
            });
            list.addView(button);
        }
    }

    private void selectChannel(ChargeOption channel) {
        payChannel = channel;
        // Any kind other than web, weixin or tianhong, an empty kind included, falls to AsPayView.
        int layoutId = ResUtil.getLayoutId(this, "abc_pay_detail_view");
        // "as" (channel 224) and "unionpay" both take AsPayView.
        if ("web".equals(channel.getKind())) {
            payView = new WebPayView(this, layoutId);
        } else if ("weixin".equals(channel.getKind())) {
            payView = new WeixinPayView(this, layoutId);
        } else if ("tianhong".equals(channel.getKind())) {
            payView = new TianhongPay(this, layoutId);
        } else {
            payView = new AsPayView(this, layoutId);
        }
        // initView runs before the view is added. By then the view's constructor has already read
        // the order and the channel.
        payView.initView();
        ViewGroup content = (ViewGroup) findViewById(ResUtil.getId(this, "abc_pay_content"));
        // Choosing another channel replaces the shown view, and payView now points at the new one,
        // so later activity results reach only that view.
        content.removeAllViews();
        content.addView(payView);
    }

    public PayInfoParams getOrderInfo() {
        return orderInfo;
    }

    public ChargeOption getPayChannel() {
        return payChannel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tianhong results match on REQUEST_TIANHONG alone. AsPayView needs non-null data plus
        // either REQUEST_AS_PAY or a pay_result extra. Results that meet neither set of conditions
        // are ignored.
        if (payView instanceof TianhongPay && requestCode == REQUEST_TIANHONG) {
            ((TianhongPay) payView).handlePayResult(resultCode, data);
        } else if (payView instanceof AsPayView && data != null
                && (requestCode == REQUEST_AS_PAY || data.hasExtra("pay_result"))) {
            ((AsPayView) payView).onPayResult(data);
        }
    }

    /**
     * Hands the result to the game's listener (once) and closes the cashier.
     */
    public void callback(PayCallbackInfo info) {
        // The field is cleared before the call, so a second callback, such as a cancel after a
        // result, reaches no listener. finish() runs in every case.
        ABCPayListener listener = payListener;
        payListener = null;
        if (listener != null) {
            listener.onPayFinish(info);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        cancelPay();
    }

    @Override
    public void onBackPressed() {
        cancelPay();
    }

    private void cancelPay() {
        PayCallbackInfo info = new PayCallbackInfo();
        // Cancel uses the same -1 as a failed pay; only desc tells them apart, and money stays
        // 0.0.
        info.statusCode = -1;
        info.desc = getString(ResUtil.getStringId(this, "abc_pay_cancel_des"));
        callback(info);
    }

    public void showToastMsg(final String msg) {
        // runOnUiThread lets pay views and background work call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
