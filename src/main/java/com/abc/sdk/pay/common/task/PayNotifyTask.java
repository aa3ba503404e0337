package com.abc.sdk.pay.common.task;

import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.common.entity.ChargeParams;
import com.abc.sdk.pay.common.entity.PayOrderParams;

/**
 * Reports a pay result to the server (RETURN_CHARGERESULT) off the UI thread; the reply is not
 * used.
 */
public class PayNotifyTask extends Thread {
    private final PayActivity activity;
    private final ChargeParams request;
    private final PayOrderParams result;

    public PayNotifyTask(PayActivity activity, ChargeParams request, PayOrderParams result) {
        this.activity = activity;
        this.request = request;
        this.result = result;
    }

    @Override
    public void run() {
        LoginApiClient.getInstance(activity).returnChargeResult(request, result, activity.getOrderInfo());
    }
}
