/*
 * Lets the user bind a phone number to the current account, with a variant that first shows the
 * masked, already bound number, and a separate layout that only reports an existing binding. The
 * form takes the locked username from DeviceInfo. The code button validates the phone and asks
 * BitmapUtil to send a verification code, and countdown messages for it arrive on
 * countdownHandler. Submitting validates username, phone and code in that order, then runs the
 * bind request on a BackgroundTask behind a waiting dialog. On success the phone is saved to
 * DeviceInfo and the view either reports to the caller and closes or gives way to a ResultView;
 * onStateChanged cancels pending work.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.BitmapUtil;
import com.abc.sdk.common.util.ClickGuard;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.api.InputValidator;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.login.result.BindPhoneResult;
import com.abc.sdk.utils.ResUtil;

public class BindPhoneView extends BaseView {

	/**
	 * Seconds shown on the code button as soon as a code is requested; later numbers come from
	 * handler messages.
	 */
	private static final int VCODE_WAIT_SECONDS = 60;
	/**
	 * Message code that countdownHandler acts on; BitmapUtil receives it together with the
	 * handler.
	 */
	public static final int VCODE_MSG_WHAT = 753951;
	BaseActivity activity;
	/**
	 * True selects the change-binding form: the masked old number is shown, and the title has two
	 * steps instead of one.
	 */
	boolean changeBind = false;
	EditText usernameInput, passwordInput, phoneInput, codeInput;
	Button submitButton, getCodeButton;
	BitmapUtil verifyCodeSender;
	private TextView alreadyBindedMessage = null;
	/**
	 * Number shown in the already-bound layout; stays empty for the form constructors.
	 */
	private String boundPhone = "";
	String phoneNumber;
	String maskedPhone;
	/**
	 * Static, so all instances share it and it reflects whichever BindPhoneView attached or
	 * detached last.
	 */
	public static boolean detached = false;


	@Override
	public void onClick(View v) {
		// Each button id is resolved through ResUtil at click time and compared with the clicked
		// view's id.
		int id = v.getId();
		if (id == ResUtil.getId(activity, "abc_bind_submit_btn")) {
			if (ClickGuard.canClick())
				submitBindPhone();
		} else if (id == ResUtil.getId(activity, "abc_get_verfiy_code_bt")) {
			String phone = phoneInput.getText().toString().trim();
			String username = usernameInput.getText().toString().trim();
			String phoneValidate = InputValidator.checkPhone(
					phone, activity);
			// The phone must pass validation first; an empty username then silently does nothing,
			// and ClickGuard throttles repeated taps before a code is requested.
			if (!phoneValidate.equals(InputValidator.VALID))
				activity.showToastMsg(phoneValidate);
			else if (phone == null || phone.equals("") || username == null
					|| username.equals(""))
				;
			else if (ClickGuard.canClick()) {
				// A new sender is created for each request and kept in verifyCodeSender so that
				// onStateChanged can cancel it.
				verifyCodeSender = new BitmapUtil();
				verifyCodeSender.sendVerifyCode(activity, username, phone,
						BitmapUtil.VcodeType.RVCODE_BIND_PHONE_TYPE, countdownHandler, VCODE_MSG_WHAT);
				// The button is disabled at once with the full wait shown; the handler later
				// updates it or enables it again.
				startCountdown();
			}
		}
	}

	/**
	 * Checks run in order: username, phone, verification code, then connectivity; the first
	 * failure shows its message and nothing is sent. Only when every check passes is bindTask
	 * started.
	 */
	private void submitBindPhone() {
		final String username = usernameInput.getText().toString().trim();
		String usernameValidate = InputValidator
				.checkUserName(username, getContext());
		if (!usernameValidate.equals(InputValidator.VALID))
			activity.showToastMsg(usernameValidate);
		else {
			final String phone = phoneInput.getText().toString().trim();
			String phoneValidate = InputValidator.checkPhone(
					phone, getContext());
			if (!phoneValidate.equals(InputValidator.VALID))
				activity.showToastMsg(phoneValidate);
			else {
				final String code = codeInput.getText().toString().trim();
				String codeValidate = InputValidator.checkVerifyCode(
						code, getContext());
				if (!codeValidate.equals(InputValidator.VALID))
					activity.showToastMsg(codeValidate);
				else {
					if (!NetworkUtil.isConnected(getContext())) {
						activity.showToastMsg(MessageUtil.getString(getContext(), ResUtil.getStringId(activity, "abc_no_netwrok_connected")));
						return;
					}

					bindTask = new BackgroundTask() {

						protected BindPhoneResult requestBind() {
							// The final argument 1 is passed to doBindUnbindPhone for this bind
							// request.
							return LoginApiClient.getInstance(getContext()).doBindUnbindPhone(username,
									phone, code, 1);
						}

						protected void onResult(BaseResult result) {
							// The waiting dialog is closed before the result is examined, whatever
							// it holds.
							activity.cancelWaitingDialog();
							if (result != null) {
								BindPhoneResult bdrst = (BindPhoneResult) result;
								int code = bdrst.resultCode;
								// resultCode 0 means success; any other code shows the server's
								// message when it is non-empty, and a null result shows a network
								// error instead.
								if (code == 0) {
									// 账号管理界面按已绑定的手机显示绑定/解绑
									DeviceInfo.setAccount(DeviceInfo.getUid(activity), DeviceInfo.getUserName(activity),
											DeviceInfo.getPassword(activity), phone);
									if (vcodeTask != null)
										vcodeTask.cancel(true);

									// When the activity was opened just for binding, the caller's
									// callback gets 0, the uid, the trimmed username and the
									// phone, and the activity finishes; without a callback the
									// activity goes back. Otherwise this view is popped and a
									// ResultView showing the username and phone is pushed in its
									// place.
									if (ManagementCenterActivity.isOpenedForBind) {
										activity.showToastMsg(MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_directly_bind_phone_done")));
										if (ManagementCenterActivity.bindPhoneCallback != null) {
											String uid = DeviceInfo.getUid(activity);
											String uname = DeviceInfo.getUserName(activity).trim();
											ManagementCenterActivity.bindPhoneCallback.callback(0, uid, uname, phone);
											activity.finish();
										} else {
											activity.onBackPressed();
										}
									} else {
										activity.popViewFromStack();
										activity.pushViewToStack(new ResultView(getContext(), activity,
												MessageUtil.getString(getContext(), ResUtil.getStringId(activity, "abc_bind_success_title")),
												username, phone));
									}
									return;
								} else {
									if ((bdrst.resultMessage != null && !"".equals(bdrst.resultMessage)))
										activity.showToastMsg(bdrst.resultMessage);
								}
								return;
							}
							activity.showToastMsg(MessageUtil.getString(getContext(), ResUtil.getStringId(activity, "abc_netwrok_error")));
						}

						@Override
						protected Object doInBackground() {

							return requestBind();
						}

						@Override
						public Activity getOwnerActivity() {
							return activity;
						}

						@Override
						protected void onCancelled() {

						}

						@Override
						protected void onPostExecute(Object result) {
							onResult((BaseResult) result);
						}
					};
					bindTask.execute();
					// Shown after execute while the request runs; onResult and onStateChanged both
					// dismiss it.
					activity.showWaitingDialog();
				}
			}
		}
	}

	/**
	 * Form constructor for changing a binding; maskedPhone is later placed into the change notice.
	 */
	public BindPhoneView(BaseActivity activity, boolean changeBind, String phoneNumber, String maskedPhone) {
		super(activity, ResUtil.getLayoutId(activity, "abc_bind_phone_view"));
		this.activity = activity;
		this.changeBind = changeBind;
		this.phoneNumber = phoneNumber;
		this.maskedPhone = maskedPhone;
		this.initChangeBindView();
	}

	/**
	 * Form constructor for a first binding; the change notice stays hidden.
	 */
	public BindPhoneView(BaseActivity activity) {
		super(activity, ResUtil.getLayoutId(activity, "abc_bind_phone_view"));
		this.activity = activity;
		changeBind = false;
		this.initChangeBindView();
	}

	/**
	 * 从Bind界面提示已经绑定过手机视图，防止再次绑定
	 *
	 * @param bindedphone
	 */
	public BindPhoneView(BaseActivity activity, String bindedphone) {
		// Uses the separate done layout and runs only initBoundView, so the form fields and
		// buttons stay null.
		super(activity, ResUtil.getLayoutId(activity, "abc_bind_phone_view_done"));
		this.activity = activity;
		changeBind = false;
		this.boundPhone = bindedphone;
		this.initBoundView();
	}

	private void initBoundView() {
		alreadyBindedMessage = (TextView) this.findViewById(ResUtil.getId(activity, "abc_already_binded_dis_msg"));
		String tipsMsg = MessageUtil.getString(activity,
				ResUtil.getStringId(activity, "abc_already_finish_binding_phone"));
		// Every "x" in the template string is replaced by the bound number, not just the first
		// one.
		tipsMsg = tipsMsg.replace("x", this.boundPhone);
		alreadyBindedMessage.setText(tipsMsg);
	}

	private void initChangeBindView() {
		submitButton = (Button) this.findViewById(ResUtil.getId(activity, "abc_bind_submit_btn"));
		submitButton.setOnClickListener(this);
		getCodeButton = (Button) this.findViewById(ResUtil.getId(activity, "abc_get_verfiy_code_bt"));
		getCodeButton.setOnClickListener(this);
		getCodeButton.setEnabled(true);
		getCodeButton.setSelected(false);
		usernameInput = (EditText) this.findViewById(ResUtil.getId(activity, "abc_bind_username_et"));
		// The username comes from DeviceInfo and the field is disabled, so it cannot be edited
		// here.
		usernameInput.setText(DeviceInfo.getUserName(activity));
		usernameInput.setEnabled(false);
		userIcon = (ImageView) this.findViewById(ResUtil.getId(activity, "abc_bind_user_img"));
		userIcon.setSelected(true);
		phoneIcon = (ImageView) this.findViewById(ResUtil.getId(activity, "abc_bind_phone_img"));
		phoneInput = (EditText) this.findViewById(ResUtil.getId(activity, "abc_bind_phonenumber_et"));
		// The focus listeners mark the matching icon as selected while its field has focus.
		phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					phoneIcon.setSelected(true);
				} else {
					phoneIcon.setSelected(false);
				}
			}
		});
		codeIcon = (ImageView) this.findViewById(ResUtil.getId(activity, "abc_bind_vcode_img"));
		codeInput = (EditText) this.findViewById(ResUtil.getId(activity, "abc_bind_code_et"));
		codeInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					codeIcon.setSelected(true);
				} else {
					codeIcon.setSelected(false);
				}
			}
		});
		changeBindMessage = (TextView) this.findViewById(ResUtil.getId(activity, "abc_change_bind_dis_msg"));
		changeBindLayout = (LinearLayout) this.findViewById(ResUtil.getId(activity, "abc_change_bind_dis_layout"));
		if (changeBind) {
			changeBindLayout.setVisibility(VISIBLE);
			String tipsMsg = MessageUtil.getString(getContext(),
					ResUtil.getStringId(activity, "abc_change_bind_info"));
			// Uses the same "x" substitution as the bound view, with the masked number.
			tipsMsg = tipsMsg.replace("x", maskedPhone);
			changeBindMessage.setText(tipsMsg);
		} else {
			changeBindLayout.setVisibility(GONE);
		}
		// IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to its fullscreen extract
		// editor, for example in landscape.
		usernameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		phoneInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		codeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}

	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == VCODE_MSG_WHAT) {
				// msg.obj is read as text: "0" ends the countdown and restores the button, and any
				// other value, such as "45", is shown ahead of the retry label.
				String obj = msg.obj.toString();
				if ("0".equals(obj))
					resetVcodeButton();
				else if (getCodeButton != null) {
					getCodeButton.setText(obj
							+ MessageUtil.getString(getContext(),
							ResUtil.getStringId(activity, "abc_get_vcode_again")));

				}
			} else {
				super.handleMessage(msg);
			}
		}
	};
	LinearLayout changeBindLayout;
	TextView changeBindMessage;
	ImageView userIcon, phoneIcon, codeIcon;
	BackgroundTask<BaseResult> bindTask = null;

	/**
	 * Disables the button and marks it selected, with 60 followed by the retry label's text.
	 */
	private void startCountdown() {
		getCodeButton.setEnabled(false);
		getCodeButton.setSelected(true);
		getCodeButton.setText(VCODE_WAIT_SECONDS
				+ MessageUtil.getString(getContext(),
				ResUtil.getStringId(activity, "abc_get_vcode_again")));
	}

	/**
	 * Undoes startCountdown: the button is enabled, unselected and shows the plain request label.
	 */
	private void resetVcodeButton() {
		getCodeButton.setEnabled(true);
		getCodeButton.setSelected(false);
		getCodeButton.setText(MessageUtil.getString(getContext(),
				ResUtil.getStringId(activity, "abc_vcode_submit_bt")));
	}

	AsyncTask<String, Integer, Integer> vcodeTask = null;

	/**
	 * Cancels the bind task, passing finish through, and any code sender, then closes the waiting
	 * dialog.
	 */
	@Override
	public void onStateChanged(boolean finish) {
		if (bindTask != null)
			bindTask.cancel(finish);
		if (verifyCodeSender != null)
			verifyCodeSender.cancel();
		activity.cancelWaitingDialog();

	}

	@Override
	protected void onAttachedToWindow() {
		// Mirrors onDetachedFromWindow: the change flow shows two title steps, unbinding and then
		// binding, while a plain bind shows a single title.
		detached = false;
		activity.showTitleBar(true);
		if (changeBind) {
			activity.showTitleSteps(View.VISIBLE, 2);
			activity.setTitleStep1Content(MessageUtil.getString(getContext(), ResUtil.getStringId(activity, "abc_unbind_title")));
			activity.setTitleStep2Content(MessageUtil.getString(getContext(),
					ResUtil.getStringId(activity, "abc_bind_title")));

		} else {
			activity.setTitleDesc(View.VISIBLE,
					MessageUtil.getString(getContext(), ResUtil.getStringId(activity, "abc_bind_title")));
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears exactly what attaching set for the same changeBind mode.
		detached = true;
		activity.showTitleBar(false);
		if (!changeBind)
			activity.setTitleDesc(View.GONE, "");
		else {
			activity.showTitleSteps(View.GONE, 0);
			activity.setTitleStep1Content("");
			activity.setTitleStep2Content("");
		}
		super.onDetachedFromWindow();
	}

}
