/*
 * Shows a dialog with one code field and two buttons. Cancel reports ACTIVATE_CANCEL at once with
 * a local text; OK sends the stored user name and the trimmed code through
 * LoginApiClient.doActiveAction on a BackgroundTask and reports ACTIVATE_SUCCESS or
 * ACTIVATE_FAILED to the listener once the reply comes back.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.login.params.ActiveActionParams;
import com.abc.sdk.utils.ResUtil;

/**
 * Asks for the account's activation code and sends it to the server (ACTIVE_ACTION).
 */
public class ActivateDialog extends Dialog {

	public enum ActivateResult {
		ACTIVATE_SUCCESS, ACTIVATE_CANCEL, ACTIVATE_FAILED
	}

	public interface ActivateListener {
		void onResult(ActivateResult result, String message);
	}

	public ActivateDialog(final Activity activity, final ActivateListener listener) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayoutId(activity, "abc_activate_dialog"));
		// Back and outside taps cannot close it, so the two buttons are the only ways the listener
		// gets called.
		setCancelable(false);
		final EditText codeEdit = (EditText) findViewById(ResUtil.getId(activity, "abc_activate_code_et"));
		findViewById(ResUtil.getId(activity, "abc_activate_cancel_bt")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onResult(ActivateResult.ACTIVATE_CANCEL,
						MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_activate_cancelled")));
			}
		});
		findViewById(ResUtil.getId(activity, "abc_activate_ok_bt")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user name comes from DeviceInfo rather than from the dialog, so the code is
				// sent for the account currently stored on the device.
				final ActiveActionParams params = new ActiveActionParams(DeviceInfo.getUserName(activity),
						codeEdit.getText().toString().trim());
				new BackgroundTask<BaseResult>() {
					@Override
					protected BaseResult doInBackground() {
						return LoginApiClient.getInstance(activity).doActiveAction(params);
					}

					@Override
					public Activity getOwnerActivity() {
						return activity;
					}

					@Override
					protected void onPostExecute(BaseResult res) {
						// Success means resultCode 0, and the server's message is passed on as it
						// is.
						if (res != null && res.resultCode == 0) {
							listener.onResult(ActivateResult.ACTIVATE_SUCCESS, res.resultMessage);
						} else {
							// A null result or an empty server message falls back to the local
							// abc_activate_failed text; res is tested first so length() is never
							// called on a null result.
							listener.onResult(ActivateResult.ACTIVATE_FAILED, res != null && res.resultMessage.length() > 0
									? res.resultMessage : MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_activate_failed")));
						}
					}
				}.execute();
			}
		});
	}
}
