/*
 * Changes a password on the register layout with its code and terms rows hidden and the account
 * name prefilled. Submit checks name, old password, new password and the confirm match in that
 * order, showing only the first error, then a BackgroundTask calls doModifyPassword with the
 * device token and UPDATE_TYPE_COMMON. On success AccountCache gets the new password and the view
 * pops; otherwise the server's message or the network error is shown and the view stays.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.api.AccountCache;
import com.abc.sdk.login.api.InputValidator;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.utils.ResUtil;

/**
 * 修改密码: account, old password and the new one twice (the register layout without its code and
 * terms rows).
 */
public class ModifyPasswordView extends BaseView {

	/** The last argument of doModifyPassword. */
	public enum UpdateType {
		/**
		 * The only value, so type 1 is what both this view and FindPasswordView send.
		 */
		UPDATE_TYPE_COMMON(1);
		public int type;

		UpdateType(int type) {
			this.type = type;
		}
	}

	private BaseActivity activity;
	private EditText accountEdit;

	/**
	 * The account argument only prefills an editable field, so the name sent is whatever that
	 * field holds at submit.
	 */
	public ModifyPasswordView(BaseActivity activity, String account, boolean fromLogin) {
		super(activity, ResUtil.getLayoutId(activity, "abc_register_view"));
		this.activity = activity;
		findViewById(ResUtil.getId(activity, "abc_abc_modify_vcode_layout")).setVisibility(View.GONE);
		findViewById(ResUtil.getId(activity, "abc_reg_terms_layout")).setVisibility(View.GONE);
		accountEdit = (EditText) findViewById(ResUtil.getId(activity, "abc_modify_username"));
		accountEdit.setText(account);
		findViewById(ResUtil.getId(activity, "abc_modify_submit_bt")).setOnClickListener(this);
	}

	private String text(String name) {
		return ((EditText) findViewById(ResUtil.getId(activity, name))).getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		// Every field is trimmed, so spaces at either end of a password are dropped before it is
		// checked and sent.
		final String account = accountEdit.getText().toString().trim();
		final String oldPassword = text("abc_modify_old_password_et");
		final String password = text("abc_modify_new_password_et");
		String msg = InputValidator.checkUserName(account, activity);
		if (InputValidator.VALID.equals(msg)) {
			msg = InputValidator.checkPassword(oldPassword, activity);
		}
		if (InputValidator.VALID.equals(msg)) {
			msg = InputValidator.checkPassword(password, activity);
		}
		// Confirm is compared only after all earlier checks pass, and also after trimming.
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
				// The token comes from DeviceInfo, so this needs a logged-in session on the
				// device; the old password and new password go in that order.
				return LoginApiClient.getInstance(activity).doModifyPassword(account, DeviceInfo.getToken(activity),
						oldPassword, password, UpdateType.UPDATE_TYPE_COMMON.type);
			}

			@Override
			public Activity getOwnerActivity() {
				return activity;
			}

			@Override
			protected void onPostExecute(BaseResult res) {
				activity.cancelWaitingDialog();
				// resultCode 0 is the only success.
				if (res != null && res.resultCode == 0) {
					// the saved account gets the new password, so the next auto-login uses it
					AccountCache.save(activity, new AccountCache.AccountRecord(account, password, 1));
					activity.showToastMsg(MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_modify_password_ok")));
					activity.popViewFromStackWithUpdatedContent();
				} else {
					// A null result means no reply, shown as the network error text.
					activity.showToastMsg(res != null ? res.resultMessage
							: MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_netwrok_error")));
				}
			}
		}.execute();
		// Shown after execute returns; onPostExecute closes it on either outcome.
		activity.showWaitingDialog();
	}

	@Override
	protected void onAttachedToWindow() {
		activity.showTitleBar(true);
		activity.setTitleDesc(View.VISIBLE, MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_modify_password_title")));
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Undoes what onAttachedToWindow set on the activity.
		activity.showTitleBar(false);
		activity.setTitleDesc(View.GONE, "");
		super.onDetachedFromWindow();
	}
}
