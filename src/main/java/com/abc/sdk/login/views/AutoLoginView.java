/*
 * Runs an automatic login behind a dialog that names the account, starting from the constructor,
 * and falls back to the full login screen on failure or cancellation. Control passes through a
 * network check, then SdkLoginManager.login, then an optional tip dialog, then a three-second
 * CountDownTimer, then LoginFlow.login. That chain ends either in notifyLoginSucceeded or in
 * launchLogin. The callbacks set loginSuccess and loginDone, and exitLogin reads both to choose
 * what to do when the user presses the button or the back key.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.ILoginCallback;
import com.abc.sdk.LoginResult;
import com.abc.sdk.SdkLoginManager;
import com.abc.sdk.common.util.ClickGuard;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.StringUtils;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.api.LoginFlow;
import com.abc.sdk.pay.common.views.TipDialog;
import com.abc.sdk.utils.ResUtil;

/**
 * 定义自动登录(快速登录)
 * 
 */

public class AutoLoginView extends LinearLayout implements View.OnClickListener {

    private Activity activity = null;
    private CountDownTimer countDownTimer = null;
    private Dialog dialog = null;
    private boolean keepLogin = false;
    /**
     * Set when the first stage, SdkLoginManager.login, succeeds without being cancelled.
     */
    private boolean loginSuccess = false;
    /**
     * Set once LoginFlow reports the login finished, after which exitLogin no longer relaunches
     * the login screen.
     */
    private boolean loginDone = false;
    private boolean remembered;
    private int loginType;
    private ILoginCallback loginCallback;
    private View contentView;
	Button confirmButton;
	TextView titleView;
	String accountName;
	String password;
	private boolean silent = false;

	public AutoLoginView(final Activity activity, int nLoginType, final Dialog dialog, String accountName, String strPwd, boolean remembered,
						 ILoginCallback loginCallback, boolean keepLogin, boolean silent) {
		super(activity);
		this.setOrientation(LinearLayout.VERTICAL);
		this.activity = activity;
		this.loginCallback = loginCallback;
		this.dialog = dialog;
		this.accountName = accountName;
		this.password = strPwd;
		this.keepLogin = keepLogin;
		this.remembered = remembered;
		this.loginType = nLoginType;
		this.silent = silent;
		// Being clickable lets this view consume touches rather than letting them pass to the
		// views behind it.
		this.setClickable(true);

		contentView = LayoutInflater.from(activity).inflate(
				ResUtil.getLayoutId(activity, "abc_login_popuwindow"), null);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		this.confirmButton = (Button) contentView.findViewById(
				ResUtil.getId(activity, "abc_login_popuwind_bt"));
		confirmButton.setEnabled(true);
		confirmButton.setOnClickListener(this);

		titleView = (TextView) contentView.findViewById(
				ResUtil.getId(activity, "abc_popuwind_title"));

		this.addView(contentView,
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		int stringId = ResUtil.getStringId(activity, "abc_login_popuwind_title");
		String strDesc = activity.getResources().getString(stringId);
		// Account and phone logins replace the "x" placeholder with the account name; every other
		// type gets a fixed form of address instead.
		if (LoginFlow.TYPE_ACCOUNT != loginType && LoginFlow.TYPE_PHONE != loginType) {
			strDesc = strDesc.replace("x", "您");
		} else {
			strDesc = strDesc.replace("x", accountName);
		}
		titleView.setText(strDesc);

		// The login starts during construction, so creating this view already begins network work.
		checkNetworkAndLogin();

		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bRet = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					exitLogin();
					// Returning true marks the back key as handled here.
					bRet = true;
				}
				return bRet;
			}
		});
	}
	
	/**
	 * 退出登录
	 */
	private void exitLogin() {
		// Both login stages and the timer are stopped before anything is relaunched. If the first
		// stage succeeded but the final one is not done, the login screen opens with true. If the
		// final stage is done, nothing is opened. If the first stage never succeeded, it opens
		// with false.
		dialog.dismiss();
		SdkLoginManager.getInstance().cancel();
		LoginFlow.cancel();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (loginSuccess) {
			if (!loginDone) {
				LoginActivity.launchLogin(activity, remembered, true, loginCallback, false, keepLogin, silent);
			}
		} else {
			LoginActivity.launchLogin(activity, remembered, false, loginCallback, false, keepLogin, silent);
		}
	}

	public void checkNetworkAndLogin() {
		// With no connection, no login is attempted: the dialog closes and the full login screen
		// opens straight away.
		if (!NetworkUtil.isConnected(activity.getBaseContext())) {
			// 弹出网络不可用的Toast
			showToast(MessageUtil.getString(activity.getBaseContext(), ResUtil.getStringId(activity, "abc_no_netwrok_connected")));
			dialog.dismiss();
			LoginActivity.launchLogin(activity, remembered, false, loginCallback, false, keepLogin, silent);
		} else {
			SdkLoginManager.getInstance().login(activity, true, remembered, new SdkLoginManager.InitCallback() {

				@Override
				public void onResult(boolean success, String msg, final String title, final String tip) {
					// A success that arrives after cancellation is treated as a failure and takes
					// the fallback branch.
					if (success && !SdkLoginManager.getInstance().isCancelled()) {
						{
							loginSuccess = success;
							// The tip dialog is used only when both title and tip are non-empty.
							// Otherwise the countdown starts directly.
							if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(tip)) {
								String noticeId = ClickGuard.getNoticeId(tip);
								// The dialog is skipped only when this notice id matches the
								// stored one and the notice setting is off. A new id, or the
								// setting switched on, shows it again.
								if (noticeId.equals(SdkPreferences.getCouponNoticeId(activity))) {
									if (!SdkPreferences.isCouponNoticeOpen(activity)) {
										startCountdown(loginType, accountName, password); // 优惠券信息
										return;
									}
								}
								// The id is stored before the dialog appears, so a repeat of the
								// same tip is skipped next time unless the notice setting is on.
								SdkPreferences.setCouponNoticeId(activity, noticeId);
								// The countdown starts only after the user dismisses the tip
								// dialog.
								tipDialog = new TipDialog(activity, new OnClickListener() {
									@Override
									public void onClick(View v) {
										// 取消优惠券提示框
										tipDialog.cancel();
										tipDialog = null;
										startCountdown(loginType, accountName, password);
									}
								}, title, StringUtils.format(tip));
								tipDialog.show();
							} else {
								startCountdown(loginType, accountName, password); // 优惠券信息
							}
						}
					} else {
						// Null or empty messages are not toasted.
						if (msg != null && !"".equals(msg)) {
							showToast(msg);
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						LoginActivity.launchLogin(activity, remembered, false, loginCallback,false, keepLogin, silent);
					}
				}
			});
		}
	}


    /**
     * 展示Toast
     * 
     * @param desc
     */
    public void showToast(final String desc) {
        // The toast is posted to the UI thread so this method can be called from login callbacks,
        // whatever thread they run on.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(activity, desc,
                        Toast.LENGTH_SHORT);
                toast.show();

            }
        });
    }

    /**
     * 倒计时结束后开始登录
     * 
     * @param loginType
     * @param accountName
     * @param strPwd
     */
    public void startCountdown(final int loginType, final String accountName, final String strPwd) {
        // 3 * 1000 gives 3000 ms with a 1000 ms interval. onTick does nothing, and LoginFlow.login
        // runs in onFinish about three seconds after start unless exitLogin cancels the timer
        // first.
        final long total = 3 * 1000;
        countDownTimer = new CountDownTimer(total, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                LoginFlow.login(activity, true, loginType, new LoginFlow.LoginCallback() {
					@Override
					public void call(LoginResult loginResult, int activateFlag, boolean finished, String message, int antiAddiction, boolean setPassword) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// When finished is true, loginDone is recorded before the success report
						// so a later exitLogin does nothing. Otherwise the message is shown, the
						// timer is dropped, and the login screen opens with true.
						if (finished) {
							loginDone = finished;
							LoginActivity.notifyLoginSucceeded(activity, loginResult, activateFlag, antiAddiction);
						} else {
							showToast(message);
							if (countDownTimer != null) {
								countDownTimer.cancel();
								countDownTimer = null;
							}
							LoginActivity.launchLogin(activity, remembered, true, loginCallback,false, keepLogin, silent);
						}
					}
                }, accountName, strPwd);
            }
        };
        countDownTimer.start();
    }

    /**
     * Kept as a field so the dialog's own click handler can cancel it and clear the reference.
     */
    TipDialog tipDialog = null;

    @Override
    public void onClick(View v) {
        // 按钮点击
        if (v.getId() == confirmButton.getId()) {
            exitLogin();
        }
    }
}
