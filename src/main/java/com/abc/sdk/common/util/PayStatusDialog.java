package com.abc.sdk.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.abc.sdk.utils.ResUtil;

/**
 * Asks whether the payment in the other app is finished. Either button closes it and reports
 * through DismissCallback; dismiss() from the code reports nothing.
 */
public class PayStatusDialog extends Dialog implements View.OnClickListener {

    public interface DismissCallback {
        void onResult(boolean isCancel);
    }

    private final DismissCallback callback;

    public PayStatusDialog(Activity activity, DismissCallback callback) {
        super(activity);
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(ResUtil.getLayoutId(activity, "abc_pay_status_dialog"));
        findViewById(ResUtil.getId(activity, "abc_pay_status_done")).setOnClickListener(this);
        findViewById(ResUtil.getId(activity, "abc_pay_status_cancel")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        callback.onResult(v.getId() == ResUtil.getId(getContext(), "abc_pay_status_cancel"));
    }
}
