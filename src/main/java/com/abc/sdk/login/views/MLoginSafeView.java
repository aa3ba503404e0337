/*
 * Runs a login screen where the user signs in with a phone number and a one-time verification
 * code, with links to normal login, the terms, and quick login. The get-code button validates the
 * phone and starts requestVcode. That method runs a BackgroundTask, and on success starts a
 * 30-second CountDownTimer whose ticks reach the button through a Handler by way of the shared
 * secondsLeft counter. The login button validates both fields and calls LoginFlow.login. When the
 * login result asks for a password to be set, an MLoginPasswordView is pushed, and login success
 * is reported only once that view's callback fires. When the view detaches, the window is reset to
 * the full display and every pending request is cancelled.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.abc.sdk.LoginResult;
import com.abc.sdk.common.config.FeatureFlags;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.BitmapUtil;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.common.entity.AppConfig;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.result.VcodeResponse;
import com.abc.sdk.login.api.AccountCache;
import com.abc.sdk.login.api.InputValidator;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.login.api.LoginFlow;
import com.abc.sdk.utils.ResUtil;

public class MLoginSafeView extends BaseView {

	/**
	 * Handler message codes: MSG_TICK writes the remaining seconds onto the get-code button, and
	 * MSG_FINISH restores the button's label and makes it clickable again.
	 */
	private static final int MSG_TICK = 1;
	private static final int MSG_FINISH = 2;
	private LoginActivity activity = null;
	private Button getVcodeButton = null;
	private Button loginButton = null;
	private ImageView closeImage = null;

	private static final int COUNTDOWN_SECONDS = 30;
	/**
	 * Shared by the timer, which lowers it on every tick and resets it on finish, and by the
	 * Handler, which shows it on the button.
	 */
	private int secondsLeft = COUNTDOWN_SECONDS;
	private Handler messageHandler = null;

	private EditText usernameEdit = null;
	private EditText vcodeEdit = null;
	private String username = null;
	private String vcode = null;

	private BackgroundTask<BaseResult> vcodeTask = null;
	private TextView phoneText = null;
	private TextView changeCommonText = null;
	private TextView protocolText = null;
	private TextView qqText = null;
	private TextView quickLoginText;

	private MLoginCommonView commonView = null;
	private MLoginPasswordView passwordView = null;
	private BitmapUtil bitmapUtil;
	private View phoneView = null;
	private View qqView = null;
	private View termsView = null;
	private View headImage = null;

	private boolean isDialog = false;

	private int getVcodeButtonId;
	private int closeButtonId;
	private int phoneTextId;
	private int phoneViewId;
	private int qqTextId;
	private int qqViewId;
	private int loginButtonId;
	private int protocolTextId;
	private int quickLoginTextId;
	private int changeCommonTextId;
	/**
	 * Timestamps in milliseconds used to ignore quick-login clicks that come within 2 seconds of
	 * the last accepted one.
	 */
	private long lastQuickLoginTime = 0;
	private long currentClickTime = 0;

	/**
	 * The dialog and full-screen modes use different layouts, and initViews expects every id it
	 * looks up to exist in both.
	 */
	public MLoginSafeView(LoginActivity activity, boolean dialog) {
		super(
				activity,
				dialog ? ResUtil.getLayoutId(activity, "abc_mlogin_safe_dialog_view")
						: ResUtil.getLayoutId(activity, "abc_mlogin_safe_view"));

		this.activity = activity;
		isDialog = dialog;
		initViews();

	}

	/**
	 * Repeats the phone and code checks already made in onClick, so it stays correct if another
	 * caller invokes it directly.
	 */
	private synchronized void verifyAndLogin(final String account,
			final String vcode) {

		String msg = InputValidator.checkPhone(account, getContext());
		if (!msg.equals(InputValidator.VALID)) {
			activity.showToastMsg(msg);
			return;
		}

		msg = InputValidator.checkVerifyCode(vcode, getContext());
		if (!msg.equals(InputValidator.VALID)) {
			activity.showToastMsg(msg);
			return;
		}

		if (!NetworkUtil.isConnected(getContext())) {
			String msgtip = MessageUtil.getString(getContext(), ResUtil.getStringId(
					activity, "abc_no_netwrok_connected"));
			activity.showToastMsg(msgtip);
		} else {
			// The waiting dialog is shown after the login call starts; the callback closes it
			// first on every outcome.
			LoginFlow.login(activity, false, LoginFlow.TYPE_PHONE,
					new LoginFlow.LoginCallback() {
						@Override
						public void call(final LoginResult result,
								final int activateFlag, boolean ok, String errorMsg,
								final int antiAddiction, boolean setPassword) {
							activity.cancelWaitingDialog();

							// There are three outcomes. A successful login that needs a password
							// defers the success notice until the password view reports a change.
							// A plain success notifies at once. A failure shows the error text.
							if (ok && setPassword) {
								passwordView = new MLoginPasswordView(
										activity,
										isDialog,
										new MLoginPasswordView.ModifyCallback() {
											@Override
											public void onModified() {
												if (activity instanceof LoginActivity) {
													LoginActivity.notifyLoginSucceeded(activity,
															result, activateFlag,
															antiAddiction);
												}
											}
										}, account);

								// The password view is built with the same dialog flag, so it
								// sizes the window the same way this view does.
								activity.pushViewToStack(passwordView);
							} else if (ok) {
								if (activity instanceof LoginActivity) {
									LoginActivity.notifyLoginSucceeded(activity,
											result, activateFlag, antiAddiction);
								}
							} else {
								activity.showToastMsg(errorMsg);
							}
						}
					}, account, vcode);
			activity.showWaitingDialog();
		}
	}

	/**
	 * Sends no phone or code. On success it reads the last cached account and pushes an
	 * AccountInfoView that shows its username and password with the login result.
	 */
	private void quickLogin() {

		if (!NetworkUtil.isConnected(getContext())) {
			String msg = MessageUtil.getString(getContext(), ResUtil.getStringId(
					activity, "abc_no_netwrok_connected"));
			activity.showToastMsg(msg);
		} else {
			LoginFlow.quickLogin(activity,
					new LoginFlow.LoginCallback() {
						@Override
						public void call(final LoginResult result,
								final int activateFlag, boolean ok, String errorMsg,
								final int antiAddiction, boolean setPassword) {
							activity.cancelWaitingDialog();
							if (ok) {
								AccountInfo info = AccountCache
										.getLastAccount(activity);
								// Uses info without a null check, so the cache must hold an
								// account whenever quick login succeeds.
								AccountInfoView ev = new AccountInfoView(
										activity, info.username, info.password, result,
										activateFlag, antiAddiction);
								activity.pushViewToStack(ev);
							} else {
								String msg = MessageUtil.getString(getContext(),
										ResUtil.getStringId(activity,
												"abc_netwrok_error"));
								activity.showToastMsg(msg);
							}
						}
					});
			activity.showWaitingDialog();
		}
	}

	/**
	 * Any earlier code request is cancelled before a new one starts, so at most one runs at a
	 * time. The button is disabled while the request runs. A failure, a null result or a
	 * cancellation makes it clickable again, but a success leaves it disabled until the countdown
	 * sends MSG_FINISH.
	 */
	public synchronized void requestVcode(final BaseActivity activity,
			final String account, final String phone,
			final BitmapUtil.VcodeType type) {

		String msg2 = InputValidator.checkPhone(phone, activity);
		if (!msg2.equals(InputValidator.VALID)) {
			activity.showToastMsg(msg2);
			return;
		}

		if (!NetworkUtil.isConnected(activity)) {
			String msg = MessageUtil.getString(activity, ResUtil.getStringId(activity,
					"abc_no_netwrok_connected"));
			activity.showToastMsg(msg);
		} else {
			if (vcodeTask != null) {
				vcodeTask.cancel(true);
				vcodeTask = null;
			}

			vcodeTask = new BackgroundTask() {
				protected BaseResult request() {
					BaseResult res = LoginApiClient.getInstance(activity)
							.doVerifyCode(account, phone, type.id);
					return res;
				}

				protected void handleResult(BaseResult res) {
					activity.cancelWaitingDialog();
					LogUtil.log("Getting VCODE response is received");
					if (res != null) {
						// The cast requires doVerifyCode to return a VcodeResponse whenever its
						// result is not null.
						VcodeResponse response = (VcodeResponse) res;
						if (response.resultCode == 0) {
							String msgInfo = MessageUtil.getString(activity,
									ResUtil.getStringId(activity,
											"abc_get_vcode_succeeded"));
							activity.showToastMsg(msgInfo);
							// Sends one tick right away so the button shows secondsLeft before the
							// timer's first tick arrives.
							Message message = new Message();
							message.what = MSG_TICK;
							messageHandler.sendMessage(message);
							if (countDownTimer != null)
								countDownTimer.start();
						} else {
							getVcodeButton.setClickable(true);
							if (response.resultMessage != null
									&& !"".equals(response.resultMessage)) {
								activity.showToastMsg(response.resultMessage);
							}
						}
					} else {
						getVcodeButton.setClickable(true);
						String msg = MessageUtil.getString(activity, ResUtil
								.getStringId(activity, "abc_netwrok_error"));
						activity.showToastMsg(msg);
					}

				}

				@Override
				public Activity getOwnerActivity() {
					return activity;
				}

				@Override
				protected void onCancelled() {
					getVcodeButton.setClickable(true);
					activity.cancelWaitingDialog();
				}

				@Override
				protected Object doInBackground() {
					return request();
				}

				@Override
				protected void onPostExecute(Object res) {
					handleResult((BaseResult) res);
				}
			};

			vcodeTask.execute();
			getVcodeButton.setClickable(false);
			activity.showWaitingDialog();
		}
	}

	/**
	 * Looks up each widget by resource name and wires the click listeners. Optional rows are shown
	 * only when their preference holds a value: the service phone and QQ rows need a non-blank
	 * value, and the terms row needs a non-empty URL.
	 */
	public void initViews() {
		// 关闭按钮
		closeButtonId = ResUtil.getId(getContext(), "mlogin_close");
		closeImage = (ImageView) findViewById(closeButtonId);
		closeImage.setOnClickListener(this);

		// The close icon appears only in dialog mode, where the back action is its only way out.
		if (isDialog) {
			closeImage.setVisibility(View.VISIBLE);
		} else {
			closeImage.setVisibility(View.GONE);
		}

		// Phone number

		phoneTextId = ResUtil.getId(getContext(),
				"mlogin_server_view_phonenumber");
		phoneText = (TextView) findViewById(phoneTextId);
		phoneViewId = ResUtil.getId(getContext(),
				"abc_mlogin_server_phone_view");
		phoneView = findViewById(phoneViewId);

		String ph = SdkPreferences.getServicePhone(activity);
		if (ph != null && !ph.trim().equals("")) {
			phoneText.setText(ph);
			phoneView.setVisibility(View.VISIBLE);
		} else {
			phoneView.setVisibility(View.GONE);
		}

		qqTextId = ResUtil.getId(getContext(), "mlogin_server_qqnumber");
		qqText = (TextView) findViewById(qqTextId);
		qqViewId = ResUtil.getId(getContext(), "mlogin_server_qq_view");
		qqView = findViewById(qqViewId);

		String qq = SdkPreferences.getServiceQq(activity);
		if (qq != null && !qq.trim().equals("")) {
			qqText.setText(qq);
			qqView.setVisibility(View.VISIBLE);
		} else {
			qqView.setVisibility(View.GONE);
		}

		// 获取验证码
		getVcodeButtonId = ResUtil.getId(getContext(), "abc_mlogin_get_vercode");
		getVcodeButton = (Button) findViewById(getVcodeButtonId);
		getVcodeButton.setOnClickListener(this);

		// 输入框（手机号和验证码）
		usernameEdit = (EditText) findViewById(ResUtil.getId(getContext(),
				"abc_login_username_et"));
		usernameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		// Fills in the saved login phone and clears the stored phone verification code on every
		// build of this view.
		String pn = SdkPreferences.getLoginPhone(getContext());
		SdkPreferences.setPhoneVerCode(getContext(), "");

		if (pn != null && !pn.equals("")) {
			usernameEdit.setText(pn);
		}

		vcodeEdit = (EditText) findViewById(ResUtil.getId(getContext(),
				"abc_login_vercode_et"));
		vcodeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		// 登录按钮
		loginButtonId = ResUtil.getId(getContext(), "abc_mlogin_btn");
		loginButton = (Button) findViewById(loginButtonId);
		loginButton.setOnClickListener(this);

		// 协议
		protocolTextId = ResUtil.getId(getContext(), "abc_reg_txt_protocal");
		protocolText = (TextView) findViewById(protocolTextId);
		protocolText.setOnClickListener(this);

		termsView = findViewById(ResUtil.getId(getContext(),
				"mlogin_terms_view"));

		String terms = SdkPreferences.getTermsUrl(getContext());
		if (terms != null && !"".equals(terms)) {
			termsView.setVisibility(View.VISIBLE);
		} else {
			termsView.setVisibility(View.GONE);
		}

		quickLoginTextId = ResUtil.getId(getContext(),
				"abc_mlogin_quicklogin");
		quickLoginText = (TextView) findViewById(quickLoginTextId);
		quickLoginText.setOnClickListener(this);

		// 普通登录
		changeCommonTextId = ResUtil.getId(getContext(),
				"abc_mlogin_changecommon_view");
		changeCommonText = (TextView) findViewById(changeCommonTextId);
		changeCommonText.setOnClickListener(this);

		// The link to normal login appears only when the feature flag is on; otherwise its click
		// handler can never be reached.
		if (FeatureFlags.commonLoginEnabled) {
			changeCommonText.setVisibility(View.VISIBLE);
		} else {
			changeCommonText.setVisibility(View.GONE);
		}

		// The Handler is created while initViews runs, so it uses that thread's looper, and the
		// button updates happen on that thread rather than on the timer's callback. Because
		// dispatchMessage is overridden, every message goes to this switch.
		messageHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				if (msg == null) {
					return;
				}

				switch (msg.what) {
				case MSG_TICK: {
					getVcodeButton.setText("" + secondsLeft);
				}
					break;
				case MSG_FINISH: {
					if (MLoginSafeView.this != null) {
						getVcodeButton.setClickable(true);
						getVcodeButton.setText(ResUtil.getStringId(
								getContext(), "abc_vcode_submit_bt"));
					}
				}
					break;
				default:
					break;
				}
			}
		};

		headImage = findViewById(ResUtil.getId(getContext(),
				"mlogin_head_img"));
	}

	/**
	 * Stops both the login flow and any code request. onDetachedFromWindow calls it so that no
	 * callback reaches the screen after it is gone.
	 */
	public void cancelRequests() {
		LoginFlow.cancel();
		if (vcodeTask != null) {
			vcodeTask.cancel(true);
			vcodeTask = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Clearing the handler makes the timer callbacks skip sending messages after this point.
		messageHandler = null;
		super.finalize();
	}

	/**
	 * Lasts 30 seconds and ticks once a second. Each tick lowers secondsLeft by one, so after
	 * three ticks the button reads 27. onFinish puts the counter back to 30 before sending
	 * MSG_FINISH, ready for the next request.
	 */
	public CountDownTimer countDownTimer = new CountDownTimer(
			COUNTDOWN_SECONDS * 1000, 1 * 1000) {
		@Override
		public void onFinish() {
			secondsLeft = COUNTDOWN_SECONDS;

			if (messageHandler != null) {
				Message message = new Message();
				message.what = MSG_FINISH;
				messageHandler.sendMessage(message);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			secondsLeft -= 1;
			if (messageHandler != null) {
				Message message = new Message();
				message.what = MSG_TICK;
				messageHandler.sendMessage(message);
			}

		}
	};

	/**
	 * Window sizing follows MLoginPasswordView, except that the 220 dp height depends on whether
	 * the terms row is shown rather than on the stored URL. With headMode 0 the head image is
	 * hidden and the title bar follows titleMode. Any other headMode shows the head image.
	 */
	@Override
	protected void onAttachedToWindow() {

		if (isDialog) {
			activity.setTheme(ResUtil.getStyleId(activity, "abc_DialogTheme"));
			Display d = activity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
			android.view.WindowManager.LayoutParams p = activity.getWindow()
					.getAttributes(); // 获取对话框当前的参数值
			int height = 200;
			if (termsView.isShown()) {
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

		if (AppConfig.Flags.headMode == 0) {
			headImage.setVisibility(View.GONE);
			if (AppConfig.Flags.titleMode == 1) {
				activity.showTitleBar(true);
				activity.setTitleDesc(View.VISIBLE, MessageUtil.getString(getContext(),
						ResUtil.getStringId(activity, "abc_login_title")));
			} else if (AppConfig.Flags.titleMode == 0) {
				activity.showLogoBar(View.GONE);
				activity.showTitleBar(false);
			}
		}else{
			headImage.setVisibility(View.VISIBLE);
		}

		// Runs after the title-mode handling, so dialog mode always ends with the title bar
		// hidden.
		if (isDialog) {
			activity.showTitleBar(false);
		}

		postInvalidate();

		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every click records the time, but only the quick-login branch reads it.
		currentClickTime = System.currentTimeMillis();
		if (id == closeButtonId) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The soft keyboard is hidden before going back so it does not stay open over the
			// screen underneath.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			activity.onBackPressed();

		} else if (id == changeCommonTextId) {
			commonView = new MLoginCommonView(activity, isDialog);
			activity.pushViewToStack(commonView);

		} else if (id == getVcodeButtonId) {
			// Request verification code
			String phone = usernameEdit.getText().toString().trim();
			if (phone != null) {
				String trimmedPhone = phone.trim();
				String msg = InputValidator.checkPhone(trimmedPhone, activity);
				if (!msg.equals(InputValidator.VALID)) {
					activity.showToastMsg(msg);
					return;
				}
				// No account is sent for a login code; only the trimmed phone and the mobile-login
				// code type go to requestVcode.
				requestVcode(activity, null, trimmedPhone, BitmapUtil.VcodeType.MOBILE_LOGIN_TYPE);
			}
		} else if (id == loginButtonId) {
			// Login
			username = usernameEdit.getText().toString();
			if (username != null) {
				username = username.trim();
				String msg = InputValidator.checkPhone(username, getContext());
				if (!msg.equals(InputValidator.VALID)) {
					activity.showToastMsg(msg);
					return;
				}
				// The code is validated and sent as typed, without trimming, unlike the phone
				// number.
				vcode = vcodeEdit.getText().toString();
				msg = InputValidator.checkVerifyCode(vcode, getContext());
				if (!msg.equals(InputValidator.VALID)) {
					activity.showToastMsg(msg);
					return;
				}

				verifyAndLogin(username, vcode);

			}

		} else if (id == protocolTextId) {
			TermsView terView = new TermsView(activity);
			activity.pushViewToStack(terView);

		} else if (id == quickLoginTextId) {

			// lastQuickLoginTime changes only when a click is accepted. Starting at 0, the first
			// click always passes. With a click at 10000 ms and the next at 11500 ms, the gap of
			// 1500 is not over 2000, so the second is ignored. A click at 12001 ms is then
			// accepted.
			if (currentClickTime - lastQuickLoginTime > 2000) {
				lastQuickLoginTime = currentClickTime;
				quickLogin();
			}
		}
	}

	/**
	 * Always restores the common theme and a full-display window, even in non-dialog mode, and
	 * then cancels pending requests.
	 */
	@Override
	protected void onDetachedFromWindow() {
		activity.setTheme(ResUtil.getStyleId(activity, "abc_commonTheme"));
		Display d = activity.getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = activity.getWindow()
				.getAttributes();
		p.height = d.getHeight();
		p.width = d.getWidth();

		activity.getWindow().setAttributes(p);

		cancelRequests();

		super.onDetachedFromWindow();
	}

}
