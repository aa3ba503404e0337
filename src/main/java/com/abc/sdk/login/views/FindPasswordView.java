/*
 * Resets a password on the register layout in two steps: step 1 works on the account behind the
 * phone, step 2 shows the account row for a named account. The code button asks BitmapUtil for an
 * SMS code, and the handler turns its countdown messages into the button's label. Submit checks
 * the fields, then a BackgroundTask logs in with phone and code as type 11, stores that session's
 * token and calls doModifyPassword; onPostExecute closes the waiting dialog and either pops the
 * view or shows the error.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.BitmapUtil;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.api.InputValidator;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.login.result.UserLoginResult;
import com.abc.sdk.utils.ResUtil;

/**
 * 找回密码 in two steps, as RegisterView: step 1 the phone's own account, step 2 a named account.
 * The SMS code is checked by a phone login, whose session then sets the new password.
 */
public class FindPasswordView extends BaseView {
	/**
	 * The what value given to sendVerifyCode; handleMessage ignores messages with any other.
	 */
	private static final int VCODE_MSG_WHAT = 2753952;
	private LoginActivity activity;
	private int step = 1;
	private Button vcodeButton;
	private BitmapUtil vcodeRequest;

	/**
	 * Created with the view, so it runs on that thread; msg.obj carries the seconds left as text,
	 * e.g. "42" shows 42 plus the again text with the button disabled, and "0" re-enables it with
	 * its first label.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == VCODE_MSG_WHAT) {
				String seconds = msg.obj.toString();
				boolean done = "0".equals(seconds);
				vcodeButton.setEnabled(done);
				vcodeButton.setText(done ? MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_vcode_submit_bt"))
						: seconds + MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_get_vcode_again")));
			}
		}
	};

	public FindPasswordView(LoginActivity activity) {
		super(activity, ResUtil.getLayoutId(activity, "abc_register_view"));
		this.activity = activity;
		// These two rows of the shared layout are not used by this view.
		findViewById(ResUtil.getId(activity, "abc_modify_pass1")).setVisibility(View.GONE);
		findViewById(ResUtil.getId(activity, "abc_reg_terms_layout")).setVisibility(View.GONE);
		vcodeButton = (Button) findViewById(ResUtil.getId(activity, "abc_get_verfiy_code_bt"));
		vcodeButton.setOnClickListener(this);
		findViewById(ResUtil.getId(activity, "abc_modify_submit_bt")).setOnClickListener(this);
		showStep();
	}

	public void goToPhoneStep() {
		step = 1;
		showStep();
	}

	/**
	 * Step 2 also makes submit check the typed account name and send it instead of the login
	 * reply's userName.
	 */
	public void goToUsernameStep() {
		step = 2;
		showStep();
	}

	private void showStep() {
		// Only the account row depends on the step; the phone and code rows show in both.
		findViewById(ResUtil.getId(activity, "abc_abc_modify_userifo_layout")).setVisibility(step == 2 ? View.VISIBLE : View.GONE);
		activity.showTitleSteps(View.VISIBLE, step);
	}

	private String text(String name) {
		return ((EditText) findViewById(ResUtil.getId(activity, name))).getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		// Account and phone are read and the phone checked before the branch, since both the code
		// request and submit use them.
		final String account = text("abc_modify_username");
		final String phone = text("abc_bind_phonenumber_et");
		String msg = InputValidator.checkPhone(phone, activity);
		// The code request needs only a valid phone; the button stays disabled until a countdown
		// message of "0" arrives.
		if (v == vcodeButton) {
			if (InputValidator.VALID.equals(msg)) {
				vcodeRequest = new BitmapUtil();
				vcodeRequest.sendVerifyCode(activity, account, phone, BitmapUtil.VcodeType.MOBILE_LOGIN_TYPE, handler, VCODE_MSG_WHAT);
				vcodeButton.setEnabled(false);
			} else {
				activity.showToastMsg(msg);
			}
			return;
		}
		final String vcode = text("abc_user_account_info_vcode_et");
		final String password = text("abc_modify_new_password_et");
		// Checks run in order and stop at the first failure: phone, account name in step 2 only,
		// code, password, then the confirm match, so msg holds the first error for the toast.
		if (step == 2 && InputValidator.VALID.equals(msg)) {
			msg = InputValidator.checkUserName(account, activity);
		}
		if (InputValidator.VALID.equals(msg)) {
			msg = InputValidator.checkVerifyCode(vcode, activity);
		}
		if (InputValidator.VALID.equals(msg)) {
			msg = InputValidator.checkPassword(password, activity);
		}
		if (InputValidator.VALID.equals(msg) && !password.equals(text("abc_modify_confirm_password_et"))) {
			msg = MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_password_match_error"));
		}
		if (!InputValidator.VALID.equals(msg)) {
			activity.showToastMsg(msg);
			return;
		}
		new BackgroundTask<BaseResult>() {
			@Override
			protected BaseResult doInBackground() {
				LoginApiClient api = LoginApiClient.getInstance(activity);
				// The SMS code is proven by logging in with phone and code as type 11; a failed or
				// null reply is returned unchanged so onPostExecute shows its message or the
				// network error.
				UserLoginResult login = api.doUserLogin(phone, vcode, 11, null);
				if (login == null || login.resultCode != 0) {
					return login;
				}
				DeviceInfo.setToken(login.token); // the request carries the session's token
				// In step 1 the name is the phone's own account from the login reply; the new
				// password goes in the slot ModifyPasswordView fills with the old password, with
				// null after it.
				return api.doModifyPassword(step == 2 ? account : login.userName, login.token, password, null,
						ModifyPasswordView.UpdateType.UPDATE_TYPE_COMMON.type);
			}

			@Override
			public Activity getOwnerActivity() {
				return activity;
			}

			@Override
			protected void onPostExecute(BaseResult res) {
				activity.cancelWaitingDialog();
				if (res != null && res.resultCode == 0) {
					activity.showToastMsg(MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_modify_password_ok")));
					// Success leaves this view; on failure it stays so the user can try again.
					activity.popViewFromStackWithUpdatedContent();
				} else {
					activity.showToastMsg(res != null ? res.resultMessage
							: MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_netwrok_error")));
				}
			}
		}.execute();
		// Shown after execute returns; cancelWaitingDialog in onPostExecute closes it.
		activity.showWaitingDialog();
	}

	@Override
	protected void onAttachedToWindow() {
		activity.showTitleBar(true);
		activity.setTitleStep1Content(MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_find_by_phone")));
		activity.setTitleStep2Content(MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_find_by_account")));
		// The step is reapplied on attach because the title steps live in the activity, not in
		// this view.
		showStep();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// vcodeRequest stays null until the first code request, so nothing is cancelled if none
		// was made.
		if (vcodeRequest != null) {
			vcodeRequest.cancel();
		}
		// The activity's step bar is cleared so the next view does not inherit it.
		activity.showTitleSteps(View.GONE, 0);
		activity.showTitleBar(false);
		super.onDetachedFromWindow();
	}
}
