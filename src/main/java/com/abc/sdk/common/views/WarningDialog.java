/*
 * Displays a modal warning with an OK button and a close icon, and reports the user's choice
 * through Callback. The constructor clears the window background, removes the title, forbids
 * cancelling and stores the callback, then inflates the view and wires both buttons. OK reports
 * SUCCESS and the close icon reports CANCEL, each with a null message, and then the dialog is
 * dismissed. If building the view throws, CANCEL is reported with an error text instead.
 */
package com.abc.sdk.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.utils.ResUtil;

public class WarningDialog extends Dialog implements View.OnClickListener {
    
    private ImageView closeButton;
    private Button okButton;
    
    public WarningDialog(Activity activity, Callback c) {
        super(activity);
        
        // Colour 0 is fully transparent, so only the inflated layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // This has to come before setContentView, which setupViews calls; Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches cannot close the dialog, so only the two buttons end it.
        setCancelable(false);
    
        this.activity = activity;
        // The callback must be stored before setupViews runs, because setupViews' failure branch
        // calls it.
        this.callback = c;
        
        setupViews(activity);
        
        
    }
    
    private Activity activity;
    private Callback callback;
    
    private void setupViews(Context context) {
        
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            View wl = inflater.inflate(ResUtil.getLayoutId(context, "abc_warning_dialog_view"), null);
            setContentView(wl);
            okButton = (Button) wl.findViewById(ResUtil.getId(context, "abc_warn_dialog_view_ok"));
            okButton.setOnClickListener(this);
            closeButton = (ImageView) wl.findViewById(ResUtil.getId(context, "abc_warn_dialog_view_cancel"));
            closeButton.setOnClickListener(this);
        } catch (Exception e) {
            LogUtil.error("UI hava a problem");
            // On this path the message is not null, unlike the button paths.
            callback.onResult(ResultType.CANCEL, "UI hava a problem");
            dismiss();
        }
    }
    
    @Override
    public void onClick(View v) {
        // Both ids are looked up from resource names on every click and compared with the clicked
        // view's id. Any other id does nothing.
        if (v.getId() == ResUtil.getId(getContext(), "abc_warn_dialog_view_ok")) {
            callback.onResult(ResultType.SUCCESS, null);
            dismiss();
        } else if (v.getId() == ResUtil.getId(getContext(), "abc_warn_dialog_view_cancel")) {
            callback.onResult(ResultType.CANCEL, null);
            dismiss();
        }
    }
    
    public enum ResultType {
        SUCCESS, CANCEL
    }
    
    public interface Callback {
        /**
         * 当过程结束后触发
         *
         * @param type    结果类型
         * @param message 信息
         */
        void onResult(ResultType type, String message);
    }
}
