package com.abc.sdk.pay.common.views;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.common.entity.ChargeOption;
import com.abc.sdk.pay.common.entity.ChargeParams;
import com.abc.sdk.pay.common.entity.PayCallbackInfo;
import com.abc.sdk.pay.common.entity.PayInfoParams;
import com.abc.sdk.pay.common.entity.PayOrderParams;
import com.abc.sdk.pay.common.task.PayNotifyTask;
import com.abc.sdk.utils.ResUtil;

/**
 * A pay channel's view in the cashier: the amount (the order's fee, which chooseChargeMoney lets
 * the user change), a confirm button, and the common end of every pay: the result is reported to
 * the server and handed to the game through PayActivity.callback.
 */
public abstract class BasePayView extends BaseView {
    protected PayActivity activity;
    protected ChargeOption payChannel;
    protected PayInfoParams orderInfo;
    /** Selected coupon; no view offers one yet, so it stays null. */
    protected Discount discount;
    protected TextView amountInput;
    protected View confirmButton;
    protected View chargeMoneyButton;
    protected Dialog waitingDialog;

    public interface Discount {
        String getId();
    }

    public BasePayView(PayActivity activity, int layoutResId) {
        super(activity, layoutResId);
        this.activity = activity;
        payChannel = activity.getPayChannel();
        orderInfo = activity.getOrderInfo();
        amountInput = (TextView) mainView.findViewById(ResUtil.getId(activity, "abc_pay_amount"));
        amountInput.setText(String.valueOf(orderInfo.getFee()));
        confirmButton = mainView.findViewById(ResUtil.getId(activity, "abc_paydetail_confirm"));
        chargeMoneyButton = mainView.findViewById(ResUtil.getId(activity, "abc_pay_chargemoney"));
    }

    /** Called by PayActivity once the view is built. */
    public abstract void initView();

    public boolean checkInput() {
        try {
            if (Double.parseDouble(amountInput.getText().toString()) >= 0) {
                return true;
            }
        } catch (NumberFormatException e) {
            // falls through to the message
        }
        showMessage(getString("abc_pay_paymoney_not_format"));
        return false;
    }

    public void chooseChargeMoney() {
        amountInput.setEnabled(true);
        amountInput.requestFocus();
    }

    /** The amount to pay, as a plain number. */
    public String getPayAmount() {
        return amountInput.getText().toString();
    }

    public void showMessage(String msg) {
        activity.showToastMsg(msg);
    }

    public void onPayFinished(ChargeParams request, PayOrderParams notify, Boolean isSuccess) {
        new PayNotifyTask(activity, request, notify).start();
        PayCallbackInfo info = new PayCallbackInfo();
        info.money = Double.parseDouble(amountInput.getText().toString());
        if (isSuccess) {
            info.statusCode = 0;
            info.desc = getString("abc_pay_success_des");
        } else {
            info.statusCode = -1;
            info.desc = getString("abc_pay_fail");
            showMessage(info.desc);
        }
        activity.callback(info);
    }

    private String getString(String name) {
        return activity.getResources().getString(ResUtil.getStringId(activity, name));
    }
}
