package com.abc.sdk.pay.tianhong;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.JsonUtil;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.StringUtils;
import com.abc.sdk.common.views.WaitingDialogs;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.common.entity.ChargeParams;
import com.abc.sdk.pay.common.entity.PayOrderParams;
import com.abc.sdk.pay.common.task.PayNotifyTask;
import com.abc.sdk.pay.common.views.BasePayView;
import com.abc.sdk.utils.ResUtil;
import com.example.tianhongpaysdk.PayHome;

public class TianhongPay extends BasePayView implements View.OnClickListener {

    private static final int REQUEST_CODE_PAY = 1;

    private TianhongPayTask payTask;
    private ChargeParams request;
    private String orderId;

    public TianhongPay(PayActivity activity, int resource) {
        super(activity, resource);
    }

    public void handlePayResult(int resultCode, Intent data) {
        if (resultCode == 1510) {
            String result = data.getExtras().getString("result") == null ? ""
                    : data.getExtras().getString("result");
            String payType = data.getExtras().getString("payType") == null ? ""
                    : data.getExtras().getString("payType");
            String price = data.getExtras().getString("price") == null ? ""
                    : data.getExtras().getString("price");
            String logCode = data.getExtras().getString("logCode") == null ? ""
                    : data.getExtras().getString("logCode");
            String showMsg = data.getExtras().getString("showMsg") == null ? ""
                    : data.getExtras().getString("showMsg");

            Boolean isSuccess = false;
            PayOrderParams notifyRequest = new PayOrderParams();
            notifyRequest.setOrderId(orderId);
            notifyRequest.setChannelId(payChannel.getChannelId());
            notifyRequest.setResult(result);
            notifyRequest.setMessage(showMsg);
            if (result.equals("success")) {
                notifyRequest.setResultCode("0");
                isSuccess = true;

            } else {
                notifyRequest.setResultCode("-1");
            }
            onPayFinished(request, notifyRequest, isSuccess);

        } else {

            showMessage(activity.getResources().getString(
                    ResUtil.getStringId(activity, "abc_pay_fail")));

            PayOrderParams params = new PayOrderParams();
            params.setOrderId(orderId);
            params.setChannelId(payChannel.getChannelId());
            params.setResult("cancel");
            params.setResultCode("-1");
            new PayNotifyTask(activity, request, params).start();

        }
    }

    @Override
    public void initView() {
        setClickListeners();
    }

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
        if (id == ResUtil.getId(activity, "abc_paydetail_confirm")) {
            if (checkInput()) {
                //创建等待框
                waitingDialog = WaitingDialogs.showWaitingDialog(activity);
                payTask = new TianhongPayTask();
                payTask.execute();
            }

        } else if (id == ResUtil.getId(activity, "abc_pay_chargemoney")) {
            chooseChargeMoney();
        }
    }

    class TianhongPayTask extends BackgroundTask {
        protected String doCharge() {
            if (request != null) {
                request = null;
            }
            request = new ChargeParams();
            request.setUserId(orderInfo.getUserId());
            request.setChannelId(payChannel.getChannelId());
            request.setGameId(orderInfo.getGameId());
            request.setServerId(orderInfo.getServerId());
            request.setRoleId(orderInfo.getRoleId());
            request.setRoleName(orderInfo.getRoleName());
            request.setAmount(Double.parseDouble(amountInput.getText().toString()));
            request.setExtInfo(orderInfo.getExtInfo());
            if (discount != null) {
                request.setDiscountId(discount.getId());
            }
            LogUtil.log("");
            return LoginApiClient.getInstance(activity).charge(request);
        }

        protected void onChargeResult(String strResult) {
            String errorMessageString = activity.getResources().getString(
                    ResUtil.getStringId(activity, "abc_pay_pay_network_fail"));
            if (!StringUtils.isEmpty(strResult)) {
                ChargeResponse result =  (ChargeResponse) JsonUtil.fromJson(ChargeResponse.class, strResult);
                if (result != null && result.resultCode == 0) {

                    orderId = result.chargeInfo;

                    if (Double.parseDouble(getPayAmount())==0){
                        PayOrderParams notifyRequest = new PayOrderParams();
                        notifyRequest.setOrderId(orderId);
                        notifyRequest.setChannelId(payChannel.getChannelId());
                        notifyRequest.setResultCode("0");
                        onPayFinished(request, notifyRequest, true);
                        return;
                    }


                    String[] cardinfo = new String[]{
                            result.getTradeNo(),
                            result.getPayUrl(),
                            result.getSign(),
                            result.getAppId(),
                            result.getAmount(),
                            result.getCurrency(),
                            result.getDescription(),
                            orderId,
                            Long.toString(result.getExpireTime()),
                            "",
                            "",
                            "",
                            "",
                            result.getExtraData(),
                            "0"
                    };


                    Intent intent = new Intent(activity, PayHome.class);
                    intent.putExtra("cardinfo", cardinfo);
                    activity.startActivityForResult(intent, REQUEST_CODE_PAY);
                    WaitingDialogs.dismissWaitingDialog(waitingDialog);
                    return;
                }
                if (result != null && result.resultMessage != null
                        && result.resultMessage.length() != 0) {
                    errorMessageString = result.resultMessage;
                }
            }
            WaitingDialogs.dismissWaitingDialog(waitingDialog);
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
