/*
 * Runs a Weixin charge from the pay screen. The confirm button calls submitCharge, which requests
 * a prepay order in the background; onPrepayResult then either finishes a zero-amount order at
 * once or hands a WeixinCharge to launchCharge. launchCharge picks, in order, a web pay page, a
 * request URL through ChargeHelper, an install prompt, or the Weixin app. Results come back
 * through resultHandler or handlePayResult. For charge types 222 and 223, closing the status
 * dialog starts a status query whose answer is fed back into resultHandler. The fields prepayId,
 * chargeRequest and charge are shared state and are set by the earlier steps before the later
 * callbacks read them.
 */
package com.abc.sdk.pay.weixin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.PayStatusDialog;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.views.WaitingDialogs;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.WebViewActivity;
import com.abc.sdk.pay.common.entity.ChargeParams;
import com.abc.sdk.pay.common.entity.PayCallbackInfo;
import com.abc.sdk.pay.common.entity.PayOrderParams;
import com.abc.sdk.pay.common.task.PayNotifyTask;
import com.abc.sdk.pay.common.views.BasePayView;
import com.abc.sdk.utils.ChargeHelper;
import com.abc.sdk.utils.ResUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeixinPayView extends BasePayView implements View.OnClickListener {
    private ChargeParams chargeRequest;
    /**
     * Order id returned by the prepay call; it is null until onPrepayResult sees result code 0,
     * and every result record uses it as its order id.
     */
    private String prepayId = null;
    /**
     * Charge being paid, set by launchCharge; the status query reads its status URL, so polling
     * must come after launchCharge.
     */
    private WeixinCharge charge = null;
    private PayActivity activity = null;
    private Handler resultHandler = null;
    private ChargeHelper chargeHelper = null;
    private PayStatusDialog payDialog = null;
    private BackgroundTask<String> statusTask;
    public BackgroundTask<PrepayResponse> prepayTask = null;

    public WeixinPayView(PayActivity activity, int resource) {
        super(activity, resource);
        this.activity = activity;
        // Bound to the main looper so that results sent from other threads or activities update
        // the UI thread. A message whose obj is "success" in any case gets result code "0"; any
        // other text gets "-1" and is stored as the record message.
        resultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                LogUtil.debug(msg.obj.toString());
                Boolean isSuccess = false;
                PayOrderParams record = new PayOrderParams();
                record.setOrderId(prepayId);
                record.setUserId(orderInfo.getUserId());
                String status = msg.obj.toString();
                record.setMessage(status);
                if (status.equalsIgnoreCase("success")) {
                    record.setResultCode("0");
                    isSuccess = true;
                } else {
                    record.setResultCode("-1");
                }
                onPayFinished(chargeRequest, record, isSuccess);
            }
        };
    }

    @Override
    public void initView() {
        bindClickListeners();
    }

    public void bindClickListeners() {
        chargeMoneyButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 充值 提交
     */
    void submitCharge() {
        // Returns early when checkInput rejects the input, so no prepay request or waiting dialog
        // is started.
        if (!checkInput()) {
            return;
        }

        try {
            prepayTask = new BackgroundTask<PrepayResponse>() {
                @Override
                protected PrepayResponse doInBackground() {
                    return requestPrepay();
                }

                @Override
                protected void onPostExecute(PrepayResponse result) {
                    onPrepayResult(result);
                }

                @Override
                protected void onCancelled() {

                }

                @Override
                public Activity getOwnerActivity() {
                    return activity;
                }
            };

            // The task is started before the dialog is shown; cancelling the dialog then cancels
            // this task through the prepayTask field.
            prepayTask.execute();

            //启动等待框
            waitingDialog = WaitingDialogs.showCancelableWaitingDialog(activity, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (prepayTask != null) {
                        prepayTask.cancel(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building or starting the task is reported with the amount-format
            // message.
            showMessage(activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_paymoney_not_format")));
        }
    }

    private PrepayResponse requestPrepay() {
        // Runs on the background thread and replaces chargeRequest, which later result records and
        // PayNotifyTask reuse. The amount is parsed from the input text, so "12.5" becomes 12.5.
        chargeRequest = new ChargeParams();
        chargeRequest.setGameId(orderInfo.getGameId());
        chargeRequest.setChannelId(payChannel.getChannelId());
        chargeRequest.setServerId(orderInfo.getServerId());
        chargeRequest.setRoleId(orderInfo.getRoleId());
        chargeRequest.setProductName(orderInfo.getProductName());
        chargeRequest.setExtInfo(orderInfo.getExtInfo());
        chargeRequest.setAmount(Double.parseDouble(amountInput.getText().toString()));
        if (discount != null) {
            chargeRequest.setDiscountId(discount.getId());
        }
        // A null return is shown as a network error in onPrepayResult.
        return LoginApiClient.getInstance(activity).doWeixinCharge(chargeRequest);
    }

    private void onPrepayResult(PrepayResponse result) {
        // The waiting dialog is closed first on every path, including errors.
        WaitingDialogs.dismissWaitingDialog(waitingDialog);
        if (result != null) {
            if (result.resultCode == 0) {
                prepayId = result.prepayId;

                // 充值金额为0时直接按成功处理
                if (Double.parseDouble(getPayAmount()) == 0) {
                    PayOrderParams record = new PayOrderParams();
                    record.setOrderId(prepayId);
                    record.setUserId(orderInfo.getUserId());
                    record.setResultCode("0");
                    onPayFinished(chargeRequest, record, true);
                } else {
                    WeixinCharge weixinCharge = new WeixinCharge(result, payChannel.getChannelId());
                    launchCharge(weixinCharge);
                }
            } else {
                // A failed prepay shows the server message only when it is non-null and non-empty;
                // otherwise it fails silently.
                if (result.resultMessage != null) {
                    if (!"".equals(result.resultMessage)) {
                        activity.showToastMsg(result.resultMessage);
                    }
                }
            }
        } else {
            activity.showToastMsg(MessageUtil.getString(activity, (ResUtil.getStringId(activity, "abc_netwrok_error"))));
        }
    }

    /**
     * 发起微信充值
     */
    public void launchCharge(WeixinCharge weixinCharge) {
        String url = weixinCharge.getWebPayUrl();
        charge = weixinCharge;
        // A non-empty web pay URL takes priority: the page opens in WebViewActivity and reports
        // back through resultHandler.
        if (url != null && !url.equals("")) {
            WebViewActivity.start(activity, resultHandler, 1, url, orderInfo.getProductName(), 1, prepayId, 22);
        } else {
            String requestUrl = weixinCharge.getRequestUrl();
            if (requestUrl != null && !requestUrl.equals("")) {
                // This local helper is separate from the chargeHelper field, which is left
                // unchanged.
                ChargeHelper chargeHelper = new ChargeHelper(activity, true, weixinCharge
                        .getChargeType(), weixinCharge.getPayInfo());
                // 222、223 类型显示对话框，回调后查询订单状态
                if (223 == weixinCharge.getChargeType() || 222 == weixinCharge.getChargeType()) {
                    payDialog = new PayStatusDialog(activity,
                            new PayStatusDialog.DismissCallback() {
                                @Override
                                public void onResult(boolean isCancel) {
                                    resumePolling();
                                }
                            });
                    payDialog.show();
                }

                // The helper reports back through resultHandler with what set to 1, the same as
                // the status query.
                chargeHelper.startCharge(requestUrl, resultHandler, 1);
            } else if (!WeixinAppUtil.isWeixinInstalled(activity)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getResources().getString(ResUtil.getStringId(activity, "abc_isinsatll_winxinapk")));
                builder.setPositiveButton(activity.getResources().getString(ResUtil.getStringId(activity, "abc_confirm")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirm only opens the install page and reports no result.
                        WeixinAppUtil.openInstallPage(activity);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(activity.getResources().getString(ResUtil.getStringId(activity, "abc_cancel")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel is reported as result -1, which shows the pay-fail message and
                        // sends a failed notify.
                        handlePayResult(-1, "");
                    }
                });
                builder.show();
            } else {
                WeixinAppUtil.launchPay(activity, weixinCharge);
            }
        }
    }

    /**
     * Decides from the channel id, not the charge type, although both use the same 222 and 223
     * values.
     */
    public void resumePolling() {
        // 222、223 类型获取订单状态信息
        if (222 == payChannel.getChannelId() || 223 == payChannel.getChannelId()) {
            pollPayStatus();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Views are matched by resource names resolved at runtime, because ids come from ResUtil
        // and not from generated constants.
        if (id == ResUtil.getId(activity, "abc_pay_chargemoney")) {
            chooseChargeMoney();

        } else if (id == ResUtil.getId(activity, "abc_paydetail_confirm")) {
            submitCharge();
        }
    }

    /**
     * Turns an app pay result into a record and a callback. The message field holds the numeric
     * code as text, for example "-2".
     */
    public void handlePayResult(int result, String msg) {
        Boolean isSuccess = false;
        PayOrderParams record = new PayOrderParams();
        record.setOrderId(prepayId);
        record.setUserId(orderInfo.getUserId());
        record.setMessage(result + "");

        // Success needs both code 26000 and this exact msg value, compared ignoring case; any
        // other pair counts as a failure.
        if (result == 26000
                && msg.equalsIgnoreCase("1377F0FA5EF583AC01E7158E09051BF6")) {
            // 支付成功
            record.setResultCode("0");
            isSuccess = true;
        } else if (result == -1) {
            // 支付失败:用户取消
            record.setResultCode("-1");
        } else if (result == -2) {
            // 支付失败:无法进行微信支付
            record.setResultCode("-1");
        } else {
            // 支付失败:其他错误码
            record.setResultCode("-1");
        }

        // Only a success calls activity.callback, with the money parsed again from the input
        // field. For example, "30" gives 30.0.
        if (isSuccess) {
            PayCallbackInfo info = new PayCallbackInfo();
            info.statusCode = 0;
            info.money = Double.parseDouble(amountInput.getText().toString());
            info.desc = activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_success_des"));
            activity.callback(info);
        } else {
            // Code -2 gets its own message; every other failure shows the general pay-fail text.
            if (result == -2) {
                showMessage(activity.getResources().getString(ResUtil.getStringId(activity, "abc_cannot_do_weixin_pay_info")));
            } else {
                showMessage(activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_fail")));
            }
        }
        // Sent on every outcome, success or failure, with the chargeRequest built by
        // requestPrepay.
        new PayNotifyTask(activity, chargeRequest, record).start();
    }

    /**
     * Synchronized and cancels any earlier query first, so at most one status task started here is
     * still wanted at a time.
     */
    private synchronized void pollPayStatus() {
        try {
            // 查询订单状态
            if (statusTask != null) {
                statusTask.cancel(true);
                statusTask = null;
            }
            statusTask = new BackgroundTask<String>() {
                @Override
                protected String doInBackground() {

                    return queryPayStatus();
                }

                @Override
                protected void onPostExecute(String result) {
                    onPayStatusResult(result);
                }

                @Override
                protected void onCancelled() {

                }

                @Override
                public Activity getOwnerActivity() {
                    return activity;
                }
            };

            statusTask.execute();

            // 启动等待框
            waitingDialog = WaitingDialogs.showCancelableWaitingDialog(activity, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On a setup failure the dialog is closed and "fail" is sent to resultHandler, so the
            // pay flow still ends with a result.
            waitingDialog.cancel();
            showMessage(activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_paymoney_not_format")));
            Message msg = resultHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "fail";
            resultHandler.sendMessage(msg);
        }
    }

    // 请求订单状态地址，非200时每隔1秒重试，最多3次
    private String queryPayStatus() {
        // With no status URL it returns null without any network call; onPayStatusResult then
        // treats the order as paid.
        String statusUrl = charge.getStatusUrl();
        if (statusUrl == null || statusUrl.equals("")) {
            return null;
        }
        HttpURLConnection connection = null;
        InputStreamReader reader = null;
        try {
            URL url = new URL(statusUrl);
            int retryCount = 0;
            while (true) {
                connection = (HttpURLConnection) url.openConnection();
                // Only HTTP 200 is read. The body lines are joined without line breaks, so the
                // caller compares a single trimmed string.
                if (connection.getResponseCode() == 200) {
                    reader = new InputStreamReader(connection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    StringBuffer buffer = new StringBuffer();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        buffer.append(line);
                    }
                    return buffer.toString();
                }
                connection.disconnect();
                retryCount++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    return null;
                }
                // The count is checked after the sleep. Three non-200 answers therefore cost about
                // three seconds before null is returned, and an interrupt during the sleep also
                // returns null.
                if (retryCount >= 3) {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every return path, including the one that returns the read body.
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onPayStatusResult(String result) {
        // Both dialogs are closed before the result is sent, so the UI is cleared even when the
        // query failed.
        if (payDialog != null) {
            payDialog.dismiss();
        }
        WaitingDialogs.dismissWaitingDialog(waitingDialog);
        Message msg = resultHandler.obtainMessage();
        msg.what = 1;
        // 未配置订单状态查询地址时按成功处理
        String statusUrl = charge != null ? charge.getStatusUrl() : null;
        boolean hasStatusUrl = statusUrl != null && !statusUrl.equals("");
        // Success when no status URL is set, or when the body trims to "SUCCESS" in any case. For
        // example, " success " passes, while null or "FAIL" gives "fail".
        if (!hasStatusUrl || (result != null && "SUCCESS".equalsIgnoreCase(result.trim()))) {
            msg.obj = "success";
        } else {
            msg.obj = "fail";
        }
        resultHandler.sendMessage(msg);
    }
}
