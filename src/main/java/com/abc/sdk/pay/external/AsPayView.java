/*
 * Drives a payment through an external app. A confirm click checks the input, shows a waiting
 * dialog and runs AsPayTask, which builds a ChargeParams from the order and the amount field and
 * asks the server for a charge order. On a successful reply the task stores orderId, then does one
 * of three things: it finishes at once for a zero amount, starts a third-party pay activity for
 * channel 224, or starts UnionPay for other channels. The app's result comes back through
 * onPayResult, which reuses the request and orderId the task stored, so it belongs after the task
 * has run.
 */
package com.abc.sdk.pay.external;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.JsonUtil;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.StringUtils;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.views.WaitingDialogs;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.common.entity.ChargeParams;
import com.abc.sdk.pay.common.entity.ChargeResultEntity;
import com.abc.sdk.pay.common.entity.PayOrderParams;
import com.abc.sdk.pay.common.views.BasePayView;
import com.abc.sdk.utils.ResUtil;

public class AsPayView extends BasePayView implements View.OnClickListener {

    /**
     * Server-issued order id, set in onChargeResult once the charge request succeeds and read by
     * onPayResult and the zero-amount path; it is null until then.
     */
    private String orderId;

    /**
     * Charge parameters of the latest attempt, rebuilt on each confirm and handed to onPayFinished
     * together with the notify request.
     */
    private ChargeParams request;

    public AsPayView(PayActivity activity, int resource) {
        super(activity, resource);
    }

    /**
     * Maps the pay app's result Intent to a PayOrderParams. Channel 224 sends an int extra
     * "result": 1 gives code "0" and success, and 0 (also the default when the extra is absent)
     * gives "-1". Other channels send a string "pay_result", which is stored as the message and
     * matched ignoring case: "success" gives "0", and "fail" or "cancel" give "-1". Any other
     * value leaves the code unset and isSuccess false.
     */
    public void onPayResult(Intent data) {

        Boolean isSuccess = false;

        PayOrderParams notifyRequest = new PayOrderParams();
        notifyRequest.setOrderId(orderId);
        notifyRequest.setChannelId(payChannel.getChannelId());




        if(payChannel.getChannelId() == 224){
            int result = data.getIntExtra("result", 0);
            if (result == 0) {
                notifyRequest.setResultCode("-1");
            }else if(result == 1){
                notifyRequest.setResultCode("0");
                isSuccess = true;
            }
        }else{
            String payResult = data.getExtras().getString("pay_result");
            notifyRequest.setMessage(payResult);
            if (payResult.equalsIgnoreCase("success")) {
                notifyRequest.setResultCode("0");
                isSuccess = true;
            } else if (payResult.equalsIgnoreCase("fail")) {
                notifyRequest.setResultCode("-1");
            } else if (payResult.equalsIgnoreCase("cancel")) {
                notifyRequest.setResultCode("-1");
            }
        }


        // Reached for every outcome; isSuccess stays false unless a success branch above set it.
        onPayFinished(request, notifyRequest, isSuccess);
    }

    @Override
    public void initView() {
        setClickListeners();
    }

    /**
     * Both buttons share this view as listener; onClick tells them apart by resource id.
     */
    public void setClickListeners() {
        confirmButton.setOnClickListener(this);
        chargeMoneyButton.setOnClickListener(this);
    }

    /**
     * 点击事件监听器
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are looked up by resource name at runtime, so these names must match the layout.
        if (id == ResUtil.getId(activity, "abc_paydetail_confirm")) {
            // Nothing happens when checkInput rejects the input; the dialog appears only when the
            // task is started.
            if (checkInput()) {
                //创建等待框
                waitingDialog = WaitingDialogs.showWaitingDialog(activity);
                new AsPayTask().execute();
            }

        } else if (id == ResUtil.getId(activity, "abc_pay_chargemoney")) {
            chooseChargeMoney();
        }
    }

    /**
     * Two-step charge: doInBackground returns the server reply from doCharge, and onPostExecute
     * casts it to String and passes it to onChargeResult.
     */
    class AsPayTask extends BackgroundTask {
        protected String doCharge() {
            if (request != null) {
                request = null;
            }
            // A fresh ChargeParams per attempt, so fields from an earlier attempt, such as a
            // discount id, never carry over.
            request = new ChargeParams();
            request.setUserId(orderInfo.getUserId());
            request.setChannelId(payChannel.getChannelId());
            request.setGameId(orderInfo.getGameId());
            request.setServerId(orderInfo.getServerId());
            request.setRoleId(orderInfo.getRoleId());
            request.setRoleName(orderInfo.getRoleName());
            request.setProductName(orderInfo.getProductName());
            // The amount field text must parse as a double; otherwise parseDouble throws
            // NumberFormatException.
            request.setAmount(Double.parseDouble(amountInput.getText().toString()));
            request.setExtInfo(orderInfo.getExtInfo());
            // The discount id is sent only when a discount has been chosen.
            if (discount != null) {
                request.setDiscountId(discount.getId());
            }
            LogUtil.log("");

            return LoginApiClient.getInstance(activity).getChargeOrderNo(request);
        }

        /**
         * Closes the waiting dialog first, then picks the next step from the server reply. The
         * network-failure string is the default message and is kept when the reply is empty or
         * does not parse.
         */
        protected void onChargeResult(String strResult) {
            WaitingDialogs.dismissWaitingDialog(waitingDialog);
            String errorMessageString = activity.getResources().getString(
                    ResUtil.getStringId(activity, "abc_pay_pay_network_fail"));
            if (!StringUtils.isEmpty(strResult)) {
                BaseResult result = (BaseResult) JsonUtil.fromJson(
                        BaseResult.class, strResult);
                // The same reply is read twice: first as BaseResult for the status, then as
                // ChargeResultEntity for the order id and payment data.
                if (result != null && result.resultCode == 0) {
                    ChargeResultEntity data = (ChargeResultEntity) JsonUtil.fromJson(
                            ChargeResultEntity.class, strResult);
                    if (data != null) {
                        LogUtil.log(data);
                        orderId = data.getOrderId();

                        // A payable amount of zero needs no payment app. For example, "0" and
                        // "0.00" both parse to 0.0, so the order is reported as paid with code "0"
                        // straight away.
                        if (Double.parseDouble(getPayAmount())==0){
                            PayOrderParams notifyRequest = new PayOrderParams();
                            notifyRequest.setOrderId(orderId);
                            notifyRequest.setChannelId(payChannel.getChannelId());
                            notifyRequest.setResultCode("0");
                            onPayFinished(request, notifyRequest, true);
                            return;
                        }

                        String payData = data.getPayData();
                        String payUrl = data.getPayUrl();
                        if(payChannel.getChannelId() == 224){
                            //第三方SDK支付
                            if (!StringUtils. isEmpty(payData)) {
                                // The third-party activity gets payData as extra "tn" and is
                                // started for a result under REQUEST_AS_PAY.
                                try {
                                    Intent intent = new Intent(
                                            activity,
                                            pay.winner.cn.payaslibrary.PayActivity.class);
                                    intent.putExtra("tn",
                                            payData);
                                    activity.startActivityForResult(intent,
                                            PayActivity.REQUEST_AS_PAY);
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        }else{
                            //银联支付
                            if (!StringUtils
                                    .isEmpty(payUrl)) {
                                // Other channels pass payUrl to UnionPayLauncher as the
                                // transaction number.
                                UnionPayLauncher.startUnionPay(activity,data.getPayUrl(), "");

                                return;
                            }
                        }


                    }
                }
                // Reached on a non-zero code, when the data does not parse, or when the matching
                // pay data or URL is empty. A non-empty server message replaces the default one.
                if (result != null && result.resultMessage != null
                        && result.resultMessage.length() != 0) {
                    errorMessageString = result.resultMessage;
                }
            }
            showMessage(errorMessageString);
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground() {
            return doCharge();
        }

        @Override
        protected void onPostExecute(Object object) {
            onChargeResult((String) object);
        }

        @Override
        public Activity getOwnerActivity() {
            return activity;
        }
    }
}
