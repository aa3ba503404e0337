/*
 * Renames the logged-in account while keeping its password. The old name is shown, the new one is
 * checked by InputValidator and ClickGuard, then a BackgroundTask calls doModifyAccount with the
 * device's uid and token, the new name and the kept password. On success the old record leaves
 * AccountCache, the new name is saved with the same password and the view pops; the running task
 * is cancelled through onStateChanged.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.ClickGuard;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.api.AccountCache;
import com.abc.sdk.login.api.InputValidator;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.utils.ResUtil;

/**
 * 修改账号界面: 把当前账号改为新账号 (MODIFY_ACCOUNT), 密码不变.
 */
public class ModifyAccountView extends BaseView {

	BaseActivity activity;
	/**
	 * The name and password the view was opened with; the password is sent unchanged and stored
	 * again under the new name.
	 */
	String account, password;
	EditText newAccountInput;
	BackgroundTask<BaseResult> modifyTask;

	public ModifyAccountView(BaseActivity activity, String account, String password) {
		super(activity, ResUtil.getLayoutId(activity, "abc_modify_account_view"));
		this.activity = activity;
		this.account = account;
		this.password = password;
		((TextView) findViewById(ResUtil.getId(activity, "abc_modify_account_old"))).setText(account);
		newAccountInput = (EditText) findViewById(ResUtil.getId(activity, "abc_modify_account_new_et"));
		findViewById(ResUtil.getId(activity, "abc_modify_account_submit_bt")).setOnClickListener(this);
	}

	private String getString(String name) {
		return MessageUtil.getString(activity, ResUtil.getStringId(activity, name));
	}

	@Override
	public void onClick(View v) {
		final String newAccount = newAccountInput.getText().toString().trim();
		// Validation comes before ClickGuard, so an invalid name shows its message even when the
		// tap would be throttled.
		String validate = InputValidator.checkUserName(newAccount, activity);
		if (!InputValidator.VALID.equals(validate)) {
			activity.showToastMsg(validate);
			return;
		}
		// When canClick returns false the tap is dropped with no message.
		if (!ClickGuard.canClick())
			return;
		modifyTask = new BackgroundTask<BaseResult>() {
			@Override
			protected BaseResult doInBackground() {
				return LoginApiClient.getInstance(activity).doModifyAccount(DeviceInfo.getUid(activity),
						DeviceInfo.getToken(activity), newAccount, password);
			}

			@Override
			public Activity getOwnerActivity() {
				return activity;
			}

			@Override
			protected void onPostExecute(BaseResult result) {
				// Closes the waiting dialog shown after execute, on every outcome.
				activity.cancelWaitingDialog();
				// A null result means no reply; a non-zero resultCode shows the server's message
				// and keeps the view open.
				if (result == null) {
					activity.showToastMsg(getString("abc_netwrok_error"));
				} else if (result.resultCode != 0) {
					activity.showToastMsg(result.resultMessage);
				} else {
					// 自动登录和账号列表用新账号
					AccountCache.removeAccount(activity, new AccountCache.AccountRecord(account, password, 1));
					// Removal happens before saving, so the cache ends with the new name in place
					// of the old one.
					AccountCache.save(activity, new AccountCache.AccountRecord(newAccount, password, AccountCache.accountType));
					activity.showToastMsg(getString("abc_modify_account_ok"));
					activity.popViewFromStackWithUpdatedContent();
				}
			}
		};
		// modifyTask holds only the latest task, which is the one onStateChanged cancels.
		modifyTask.execute();
		activity.showWaitingDialog();
	}

	@Override
	public void onStateChanged(boolean finish) {
		// Passes finish straight through as cancel's flag; before any submit there is nothing to
		// cancel.
		if (modifyTask != null)
			modifyTask.cancel(finish);
	}

	@Override
	protected void onAttachedToWindow() {
		activity.showTitleBar(true);
		activity.setTitleDesc(View.VISIBLE, getString("abc_modify_account_title"));
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		activity.showTitleBar(false);
		// The title text set on attach is cleared here because it belongs to the activity.
		activity.setTitleDesc(View.GONE, "");
		super.onDetachedFromWindow();
	}
}
