/*
 * Unbinds the account's phone. The view reads the stored user name and phone and shows the phone
 * masked. It sends an unbind verify code through BitmapUtil, with a countdown on the button, and
 * then submits the code and phone on a BackgroundTask. On success it rewrites the stored account.
 * In change mode it then pushes BindPhoneView as step two; otherwise it pops the stack and pushes
 * a ResultView. onStateChanged cancels whichever of the task and the code sender exist. The title
 * bar is set on attach and cleared on detach.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.BitmapUtil;
import com.abc.sdk.common.util.ClickGuard;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.api.InputValidator;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.login.result.BindPhoneResult;
import com.abc.sdk.utils.ResUtil;

/**
 * 解除绑定手机界面. changeBind 为 true 时是更换手机的第一步, 解绑成功后进入绑定新手机 (第二步).
 */
public class UnbindPhoneView extends BaseView {

	/**
	 * This what value goes with countdownHandler to sendVerifyCode; handleMessage itself never
	 * checks msg.what.
	 */
	public static final int VCODE_MSG_WHAT = 753952;
	/** BIND_UNBIND_PHONE 的类型: 1 绑定 (BindPhoneView), 2 解绑. */
	private static final int TYPE_UNBIND = 2;
	BaseActivity activity;
	boolean changeBind;
	String username, phone, maskedPhone;
	EditText codeInput;
	Button getCodeButton;
	BitmapUtil verifyCodeSender;
	BackgroundTask<BindPhoneResult> unbindTask;

	public UnbindPhoneView(BaseActivity activity, boolean changeBind) {
		super(activity, ResUtil.getLayoutId(activity, "abc_unbind_phone_view"));
		this.activity = activity;
		this.changeBind = changeBind;
		// DeviceInfo must return non-null name and phone here, or trim() throws in the
		// constructor.
		username = DeviceInfo.getUserName(activity).trim();
		phone = DeviceInfo.getPhoneNumber(activity).trim();
		// Keeps the first three characters and everything from index 7 on, so 13812345678 becomes
		// 138****5678. A phone of seven characters or fewer is shown whole. Every lowercase x in
		// the info string is then replaced by this masked value.
		maskedPhone = phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
		((TextView) findViewById(ResUtil.getId(activity, "abc_unbind_phone_msg"))).setText(
				getString("abc_unbind_phone_info").replace("x", maskedPhone));
		codeInput = (EditText) findViewById(ResUtil.getId(activity, "abc_unbind_code_et"));
		getCodeButton = (Button) findViewById(ResUtil.getId(activity, "abc_unbind_get_code_bt"));
		getCodeButton.setOnClickListener(this);
		findViewById(ResUtil.getId(activity, "abc_unbind_submit_btn")).setOnClickListener(this);
	}

	private String getString(String name) {
		return MessageUtil.getString(activity, ResUtil.getStringId(activity, name));
	}

	/**
	 * Each tick's obj is the time left, as text. At "0" the button is enabled again and shows the
	 * send label. Any other value keeps the button disabled and shows that value followed by the
	 * resend suffix.
	 */
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String left = msg.obj.toString();
			getCodeButton.setEnabled("0".equals(left));
			getCodeButton.setText("0".equals(left) ? getString("abc_vcode_submit_bt") : left + getString("abc_get_vcode_again"));
		}
	};

	@Override
	public void onClick(View v) {
		// While ClickGuard.canClick() is false, a click on either button does nothing.
		if (!ClickGuard.canClick())
			return;
		if (v == getCodeButton) {
			// The button is disabled at once so a second request can't start. Only the countdown
			// handler enables it again, and only when it gets "0".
			getCodeButton.setEnabled(false);
			verifyCodeSender = new BitmapUtil();
			verifyCodeSender.sendVerifyCode(activity, username, phone, BitmapUtil.VcodeType.RVCODE_UNBIND_PHONE_TYPE,
					countdownHandler, VCODE_MSG_WHAT);
			return;
		}
		// Any click other than the code button is treated as submit. The code is checked locally
		// first: InputValidator returns either VALID or the message to show.
		final String code = codeInput.getText().toString().trim();
		String codeValidate = InputValidator.checkVerifyCode(code, activity);
		if (!InputValidator.VALID.equals(codeValidate)) {
			activity.showToastMsg(codeValidate);
			return;
		}
		unbindTask = new BackgroundTask<BindPhoneResult>() {
			@Override
			protected BindPhoneResult doInBackground() {
				return LoginApiClient.getInstance(activity).doBindUnbindPhone(username, phone, code, TYPE_UNBIND);
			}

			@Override
			public Activity getOwnerActivity() {
				return activity;
			}

			@Override
			protected void onPostExecute(BindPhoneResult result) {
				// The waiting dialog, shown right after execute(), is closed on every outcome. A
				// null result gets the network-error text; a non-zero resultCode shows the
				// server's own message.
				activity.cancelWaitingDialog();
				if (result == null) {
					activity.showToastMsg(getString("abc_netwrok_error"));
					return;
				} else if (result.resultCode != 0) {
					activity.showToastMsg(result.resultMessage);
					return;
				}
				// The stored account keeps its uid, name and password, and gets an empty string as
				// its fourth argument.
				DeviceInfo.setAccount(DeviceInfo.getUid(activity), username, DeviceInfo.getPassword(activity), "");
				// In change mode, the old phone and its masked form go to BindPhoneView, opened as
				// step two.
				if (changeBind) {
					activity.pushViewToStack(new BindPhoneView(activity, true, phone, maskedPhone));
				} else {
					activity.popViewFromStack();
					activity.pushViewToStack(new ResultView(getContext(), activity, getString("abc_unbind_success_title"),
							username, phone));
				}
			}
		};
		unbindTask.execute();
		activity.showWaitingDialog();
	}

	@Override
	public void onStateChanged(boolean finish) {
		// Either field is still null if its button was never pressed. The task is cancelled with
		// the finish flag; the code sender is cancelled without arguments.
		if (unbindTask != null)
			unbindTask.cancel(finish);
		if (verifyCodeSender != null)
			verifyCodeSender.cancel();
	}

	@Override
	protected void onAttachedToWindow() {
		activity.showTitleBar(true);
		// Change mode shows the two-step title with step 1 current; a plain unbind uses one title
		// line.
		if (changeBind) {
			activity.showTitleSteps(View.VISIBLE, 1);
			activity.setTitleStep1Content(getString("abc_unbind_title"));
			activity.setTitleStep2Content(getString("abc_bind_title"));
		} else {
			activity.setTitleDesc(View.VISIBLE, getString("abc_unbind_title"));
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Both title styles are reset, because the constructor flag decides which one was shown.
		activity.showTitleBar(false);
		activity.showTitleSteps(View.GONE, 0);
		activity.setTitleDesc(View.GONE, "");
		super.onDetachedFromWindow();
	}
}
