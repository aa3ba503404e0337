package com.abc.sdk.pay.webpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.JsonUtil;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.StringUtils;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.views.WaitingDialogs;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.WebViewActivity;
import com.abc.sdk.pay.common.entity.ChargeParams;
import com.abc.sdk.pay.common.entity.ChargeResultEntity;
import com.abc.sdk.pay.common.entity.PayOrderParams;
import com.abc.sdk.pay.common.views.BasePayView;
import com.abc.sdk.utils.ResUtil;

public class WebPayView extends BasePayView implements View.OnClickListener{

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.log(msg.obj.toString());
            Boolean isSuccess = false;
            PayOrderParams notifyRequest = new PayOrderParams();
            notifyRequest.setOrderId(orderId);
            notifyRequest.setChannelId(payChannel.getChannelId());
            String result = msg.obj.toString();
            notifyRequest.setMessage(result);
            if (result.equalsIgnoreCase("success")) {
                notifyRequest.setResultCode("0");
                isSuccess = true;

            }else {
                notifyRequest.setResultCode("-1");
            }
            onPayFinished(request, notifyRequest, isSuccess);
        }
    };

    private String orderId;
    private ChargeParams request;

    public WebPayView(PayActivity activity, int resource) {
        super(activity, resource);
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
                new WebPayTask().execute();
            }

        } else if (id == ResUtil.getId(activity, "abc_pay_chargemoney")) {
            chooseChargeMoney();
        }
    }

    class WebPayTask extends BackgroundTask {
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
            WaitingDialogs.dismissWaitingDialog(waitingDialog);
            String errorMessageString = activity.getResources().getString(
                    ResUtil.getStringId(activity, "abc_pay_pay_network_fail"));
            if (!StringUtils.isEmpty(strResult)) {
                BaseResult result = (BaseResult) JsonUtil.fromJson(BaseResult.class,
                        strResult);
                if (result != null && result.resultCode == 0) {
                    ChargeResultEntity data = (ChargeResultEntity) JsonUtil.fromJson(
                            ChargeResultEntity.class, strResult);
                    if (data != null) {
                        LogUtil.log(data);
                        orderId = data.getOrderId();

                        if (Double.parseDouble(getPayAmount())==0){
                            PayOrderParams notifyRequest = new PayOrderParams();
                            notifyRequest.setOrderId(orderId);
                            notifyRequest.setChannelId(payChannel.getChannelId());
                            notifyRequest.setResultCode("0");
                            onPayFinished(request, notifyRequest, true);
                            return;
                        }

                        String url = data.getWebPayUrl();
                        if (!StringUtils
                                .isEmpty(url)) {
                            WebViewActivity.open(activity, resultHandler, 1,
                                    url, orderInfo.getProductName());
                            return;
                        }

                    }
                }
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
