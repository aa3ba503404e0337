/*
 * Shows a screen for setting a new password on an account, checks the input, and sends the change
 * to the server. A click on the submit button leads to changePassword, which validates the account
 * and both password fields, then runs the request on a BackgroundTask. On success the account is
 * written both to AccountStore and to AccountCache, this view is popped from the activity's stack,
 * and the ModifyCallback runs. onAttachedToWindow sizes the activity window when in dialog mode,
 * and onDetachedFromWindow cancels any request still running so its result is never handled after
 * the view is gone.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.entity.AppConfig;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.login.api.AccountCache;
import com.abc.sdk.login.api.AccountStore;
import com.abc.sdk.login.api.InputValidator;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.utils.ResUtil;

/**
 * Works only inside a LoginActivity, because it relies on that activity's toast, waiting-dialog
 * and view-stack methods.
 */
public class MLoginPasswordView extends BaseView implements View.OnClickListener {

	private LoginActivity activity = null;
	private boolean dialogMode = false;

	private int commonButtonId = 0;
	private EditText passwordEdit = null;
	private Button submitButton = null;

	private int passwordEtId;
	private int confirmPasswordEtId;

	/**
	 * Holds the in-flight password change so onDetachedFromWindow can cancel it; it stays set
	 * after the task finishes until the view detaches.
	 */
	private BackgroundTask<BaseResult> pendingTask = null;

	private String account;
	private AccountStore accountStore;
	private EditText confirmPasswordEdit;
	private ImageView eyeImage;
	/**
	 * Runs only after a successful change, and only after the view has been popped from the stack.
	 */
	private ModifyCallback callback;

	public static interface ModifyCallback {
		void onModified();
	}

	/**
	 * The account must not be null, because changePassword calls trim() on it before any check.
	 * initViews runs here, so every widget field is set before any click can reach onClick.
	 */
	public MLoginPasswordView(LoginActivity activity, boolean dialog,
			ModifyCallback callback, String account) {
		super(activity, ResUtil.getLayoutId(activity,
				"abc_mlogin_password_view"));

		this.activity = activity;
		this.dialogMode = dialog;
		this.account = account;
		this.callback = callback;

		accountStore = AccountStore.getInstance(activity);

		initViews();
	}

	/**
	 * typeEnum is passed unchanged to doModifyPassword; the submit button always passes the common
	 * update type. Each failed check shows a toast and returns before any network work, so only
	 * fully valid input reaches the server.
	 */
	private void changePassword(final int typeEnum) {
		final String trimmedAccount = account.trim();
		final String password = passwordEdit.getText().toString().trim();
		String confirmPassword = confirmPasswordEdit.getText().toString()
				.trim();

		String msg = InputValidator.checkUserName(trimmedAccount, getContext());
		if (!msg.equals(InputValidator.VALID)) {
			activity.showToastMsg(msg);
			return;
		}

		msg = InputValidator.checkPassword(trimmedAccount, getContext());
		if (!msg.equals(InputValidator.VALID)) {
			activity.showToastMsg(msg);
			return;
		}

		msg = InputValidator.checkPassword(password, getContext());
		if (!msg.equals(InputValidator.VALID)) {
			activity.showToastMsg(msg);
			return;
		}
		// Both fields are trimmed before they are compared, so "abc " and "abc" count as a match.
		if (!password.equals(confirmPassword)) {
			activity.showToastMsg(MessageUtil.getString(
					getContext(),
					ResUtil.getStringId(activity, "abc_password_match_error")));
			return;
		}

		// With no connection the task is never created and no waiting dialog appears, so there is
		// nothing to cancel later.
		if (!NetworkUtil.isConnected(getContext())) {
			String msgtip = MessageUtil.getString(getContext(), ResUtil.getStringId(
					activity, "abc_no_netwrok_connected"));
			activity.showToastMsg(msgtip);
		} else {

			// The raw BackgroundTask passes results as Object, so onPostExecute casts them back to
			// BaseResult before handling them.
			pendingTask = new BackgroundTask() {
				protected BaseResult requestModify() {
					BaseResult res = LoginApiClient.getInstance(MLoginPasswordView.this.getContext())
							.doModifyPassword(trimmedAccount, trimmedAccount,
									password, null, typeEnum);
					return res;
				}

				@Override
				protected void onPostExecute(Object res) {
					handleResult((BaseResult) res);
				}

				protected void handleResult(BaseResult res) {
					// The dialog is dismissed first, so it closes on every outcome, including a
					// null result.
					activity.cancelWaitingDialog();
					// A null result is reported as a network error, separately from a failure the
					// server reports.
					if (res == null) {
						String msg = MessageUtil.getString(MLoginPasswordView.this.getContext(), ResUtil
								.getStringId(activity, "abc_netwrok_error"));
						activity.showToastMsg(msg);
						return;
					}
					// A resultCode of 0 is the only success case; every other code falls to the
					// server message branch.
					if (res.resultCode == 0) {
						AccountStore.AccountEntry ae = new AccountStore.AccountEntry();
						ae.status = 1;
						ae.username = trimmedAccount;
						ae.password = password;
						ae.deviceId = DeviceInfo.getDeviceId(activity);
						ae.type = AccountCache.accountType;
						ae.updateTime = System.currentTimeMillis();
						// Updates the stored entry if one matches and inserts it otherwise, so
						// repeated changes do not add duplicate rows.
						boolean hasAccount = accountStore.exists(ae);
						if (hasAccount) {
							accountStore.update(ae);
						} else {
							accountStore.insert(ae);
						}
						// Also saves the account in AccountCache with the new password, so later
						// reads of the cached account see it rather than the old one.
						AccountCache.AccountRecord rec = new AccountCache.AccountRecord(
								trimmedAccount, password,
								AccountCache.accountType,
								System.currentTimeMillis());
						AccountCache.save(activity, rec);
						activity.showToastMsg(MessageUtil.getString(MLoginPasswordView.this.getContext(),
								ResUtil.getStringId(activity,
										"abc_modify_password_ok")));

						// The view is popped before the callback runs, so whatever the callback
						// shows appears with this view already gone.
						activity.popViewFromStackWithUpdatedContent();
						callback.onModified();

					} else {
						// A failure with a null or empty message shows no toast at all.
						if (res.resultMessage != null
								&& !"".equals(res.resultMessage)) {
							activity.showToastMsg(res.resultMessage);
						}
					}

				}

				@Override
				public Activity getOwnerActivity() {
					return activity;
				}

				@Override
				protected void onCancelled() {
				}

				@Override
				protected Object doInBackground() {
					return requestModify();
				}
			};

			// The dialog is shown after execute; handleResult dismisses it when the result
			// arrives.
			pendingTask.execute();
			activity.showWaitingDialog();
		}

	}

	private void initViews() {

		// 提交
		commonButtonId = ResUtil.getId(getContext(),
				"abc_mlogin_common_lbt");
		submitButton = (Button) findViewById(commonButtonId);
		submitButton.setOnClickListener(this);

		passwordEtId = ResUtil.getId(getContext(), "abc_login_password_et");
		passwordEdit = (EditText) findViewById(passwordEtId);

		confirmPasswordEtId = ResUtil.getId(getContext(),
				"abc_mlogin_confirm_password_et");
		confirmPasswordEdit = (EditText) findViewById(confirmPasswordEtId);

		eyeImage = (ImageView) findViewById(ResUtil.getId(activity,
				"abc_mlogin_confirm_password_eye_img"));

		// Starts with the confirm field masked; the eye only switches the confirm field's input
		// type, never the first password field's.
		eyeImage.setSelected(false);
		eyeImage.setBackgroundResource(ResUtil.getDrawableId(activity,
				"slyx_eye_off"));
		eyeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (eyeImage.isSelected()) {
					eyeImage.setSelected(false);
					eyeImage.setBackgroundResource(ResUtil.getDrawableId(
							activity, "slyx_eye_off"));
					confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);

				} else {
					eyeImage.setSelected(true);
					eyeImage.setBackgroundResource(ResUtil.getDrawableId(
							activity, "slyx_eye_on"));
					confirmPasswordEdit
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

				}
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {

		// In dialog mode the window is 320 dp wide and 200 dp tall, or 220 dp when a terms URL is
		// stored, capped at the display height. For example, at a density of 2, 220 dp gives 440
		// px, which a 400 px display cuts down to 400. Both orientation branches use the same
		// values.
		if (dialogMode) {
			activity.setTheme(ResUtil.getStyleId(activity, "abc_DialogTheme"));
			Display d = activity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
			android.view.WindowManager.LayoutParams p = activity.getWindow()
					.getAttributes(); // 获取对话框当前的参数值
			int height = 200;
			String terms = SdkPreferences.getTermsUrl(getContext());
			if (terms != null && !"".equals(terms)) {
				height = 220;
			}
			if (Configuration.ORIENTATION_PORTRAIT == activity.getResources()
					.getConfiguration().orientation) {
				p.height = DensityUtil.dpToPx(activity, height);
				if (p.height > d.getHeight()) {
					p.height = d.getHeight();
				}
				p.width = DensityUtil.dpToPx(activity, 320);
			} else {
				p.height = DensityUtil.dpToPx(activity, height);
				if (p.height > d.getHeight()) {
					p.height = d.getHeight();
				}
				p.width = DensityUtil.dpToPx(activity, 320);
			}

			p.gravity = Gravity.CENTER;

			activity.getWindow().setAttributes(p); // 设置生效
		}
		// 标题栏
		if (AppConfig.Flags.headMode == 0) {
			if (AppConfig.Flags.titleMode == 1) {
				activity.showTitleBar(true);
				activity.setTitleDesc(View.VISIBLE, MessageUtil.getString(getContext(),
						ResUtil.getStringId(activity, "abc_login_title")));
			} else if (AppConfig.Flags.titleMode == 0) {
				activity.showLogoBar(View.GONE);
				activity.showTitleBar(false);
			}
		}

		// Runs after the title-mode handling, so dialog mode hides the title bar even when
		// titleMode 1 has just shown it.
		if (dialogMode) {
			activity.showTitleBar(false);
		}

		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();

		if (id == commonButtonId) {
			// Only the submit button's id is handled, so clicks from any other view are ignored.
			changePassword(ModifyPasswordView.UpdateType.UPDATE_TYPE_COMMON.type);
		}

	}

	@Override
	protected void onDetachedFromWindow() {

		// Cancelling here and clearing the field keeps a late response from touching the activity
		// or firing the callback for a view that has already detached.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		super.onDetachedFromWindow();
	}

}
