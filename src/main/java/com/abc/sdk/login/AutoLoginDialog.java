/*
 * Shows the countdown dialog used during automatic login. The constructor inflates the layout by
 * resource name through ResUtil and keeps the seconds label and the cancel button. The button
 * cancels the dialog, and any cancellation, by button, back key or otherwise, sets
 * LoginView.sIsDialogShowing to true. Callers refresh the label through setSeconds.
 */
package com.abc.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.abc.sdk.login.views.LoginView;
import com.abc.sdk.utils.ResUtil;

/**
 * 自动登录dialog
 */
public class AutoLoginDialog extends Dialog {
	public View contentView;
	public TextView secondsText;
	public Button cancelButton;
	
	public AutoLoginDialog(Context context) {
		super(context, ResUtil.getStyleId(context, "abc_download_dialog"));//使用自定义dialog样式；
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(ResUtil.getLayoutId(context, "abc_auto_login_dialog"), null);
        contentView.setBackgroundResource(ResUtil.getDrawableId(context, "abc_pay_dailog_shape"));
        setContentView(contentView);
        secondsText = (TextView)findViewById(ResUtil.getId(context, "abc_autologin_seconds_tv"));
        cancelButton = (Button)findViewById(ResUtil.getId(context, "abc_autologin_cancel_btn"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AutoLoginDialog.this.cancel();
			}
		});
        
        setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				LoginView.sIsDialogShowing = true;
			}
		});
	}
	
	/**
	 * Writes the number as plain decimal text, so 5 becomes "5". It relies on secondsText, which
	 * the constructor binds, so it works only on a constructed dialog.
	 */
	public void setSeconds(int seconds) {
		secondsText.setText("" + seconds);
	}
}
