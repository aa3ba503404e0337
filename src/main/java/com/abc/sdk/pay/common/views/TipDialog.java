package com.abc.sdk.pay.common.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.abc.sdk.utils.ResUtil;

/**
 * A notice with a title, a text and one button, whose click goes to the caller's listener.
 */
public class TipDialog extends Dialog {

    public TipDialog(Context context, View.OnClickListener listener, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(context, "abc_tip_dialog"));
        ((TextView) findViewById(ResUtil.getId(context, "abc_tip_title"))).setText(title);
        ((TextView) findViewById(ResUtil.getId(context, "abc_tip_content"))).setText(message);
        findViewById(ResUtil.getId(context, "abc_tip_ok_bt")).setOnClickListener(listener);
        setCancelable(false);
    }
}
