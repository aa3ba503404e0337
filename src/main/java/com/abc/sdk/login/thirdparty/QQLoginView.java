/*
 * Runs QQ login and Qzone sharing for a LoginActivity with the Tencent SDK. startQQLogin either
 * reuses an openid this object already holds or opens Tencent login with the shared listener. The
 * hosting activity must pass its results to activityResult so that Tencent delivers them to that
 * listener. On success the openid is parsed and sent through LoginFlow, with this class's own
 * cancelable waiting dialog shown until the callback arrives.
 */
package com.abc.sdk.login.thirdparty;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.abc.sdk.LoginResult;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.views.TitleBar;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.api.LoginFlow;
import com.abc.sdk.utils.ResUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QQLoginView {

	private Tencent mTencent;
	/**
	 * Set by parseJson after each completed Tencent login. It is kept on this object, so later
	 * startQQLogin calls skip Tencent.
	 */
	private String openid;
	private LoginActivity ownerActivity;
	private int qqExist = 1;
	private SharedPreferences sp;
	Dialog waitingDialog;

	public QQLoginView(TitleBar titleBar) {
		ownerActivity = (LoginActivity) titleBar;
	}

	/**
	 * The same listener receives both the login result and the data passed through activityResult.
	 */
	IUiListener listener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			LogUtil.log("do compete ");

			// An empty or null response gives an empty openid, which is still sent to LoginFlow.
			parseJson(values);
			qqLogin(openid, "");
		}

		@Override
		public void onCancel() {
			LogUtil.log("do cancel ");
			super.onCancel();
			ownerActivity.cancelWaitingDialog();
			Toast.makeText(ownerActivity, ResUtil.getStringId(ownerActivity, "abc_toast_auth_canceled"), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			LogUtil.log("do error------ ");
			super.onError(e);
			ownerActivity.cancelWaitingDialog();
			Toast.makeText(ownerActivity, ResUtil.getStringId(ownerActivity, "abc_thirdparty_failure"), Toast.LENGTH_SHORT).show();
		}
	};

	private void parseJson(JSONObject jsonObject) {
		if (jsonObject == null) {
			openid = "";
		} else {
			openid = jsonObject.optString("openid", "");
			LogUtil.log(openid + "---");
		}
	}

	// qq登陆平台后台登录
	private void qqLogin(final String... param) {
		LogUtil.log("qq login----------------");
		// The owner's dialog is closed before the flow starts. initDialog then shows this class's
		// own dialog, which the callback dismisses. A failed login only dismisses it, with no
		// message.
		ownerActivity.cancelWaitingDialog();
		LoginFlow.login(ownerActivity, false, 2, new LoginFlow.LoginCallback() {
			@Override
			public void call(LoginResult result, int activateFlag, boolean success, String message, int antiAddiction,
							 boolean setPassword) {
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				if (success) {
					ownerActivity.cancelWaitingDialog();
					if (result != null) {
						LoginActivity.notifyLoginSucceeded(ownerActivity, result, activateFlag, antiAddiction);
					} else {
						ownerActivity.showToastMsg(message);
					}
				}
			}
		}, param);
		initDialog();
	}

	/**
	 * 创建并显示等待对话框
	 */
	private void initDialog() {
		LayoutInflater inflater = LayoutInflater.from(ownerActivity);
		View waitingLayout = inflater.inflate(ResUtil.getLayoutId(ownerActivity, "abc_waiting_dialog"), null);
		LinearLayout waitingLayoutTab = (LinearLayout) waitingLayout
				.findViewById(ResUtil.getId(ownerActivity, "abc_waiting_dialog_layout"));
		ImageView spaceshipImage = (ImageView) waitingLayout.findViewById(ResUtil.getId(ownerActivity, "abc_waiting_img"));
		Animation hyperspaceJumpAnimation =
				AnimationUtils.loadAnimation(ownerActivity, ResUtil.getAnimId(ownerActivity, "abc_waiting_anim"));
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		waitingDialog = new Dialog(ownerActivity, ResUtil.getStyleId(ownerActivity, "abc_waiting_dialog"));
		waitingDialog.setCanceledOnTouchOutside(false);
		waitingDialog.setContentView(waitingLayoutTab, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		waitingDialog.setCancelable(true);
		waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog with back also cancels the running LoginFlow request.
				LoginFlow.cancel();
			}
		});
		waitingDialog.show();
	}

	/**
	 * Builds a Qzone share bundle with req_type 1 and a single image URL. The result goes to the
	 * caller's listener, and a new Tencent instance is created on each call.
	 */
	public static void shareToQzone(Activity activity, String title, String description, String imgUrl, String
			url, IUiListener listener) {
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", description);
		bundle.putString("targetUrl", url);
		ArrayList<String> urlList = new ArrayList<String>();
		urlList.add(imgUrl);
		bundle.putStringArrayList("imageUrl", urlList);
		Tencent.createInstance(SdkPreferences.getMetaData(activity, "QQ_APP_ID"), activity.getApplicationContext()).shareToQzone(activity, bundle,
				listener);
	}

	/**
	 * Has to be called from the owning activity's onActivityResult, or Tencent login never reaches
	 * the listener.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data) {
		Tencent.onActivityResultData(requestCode, resultCode, data, listener);
	}

	// 启动qq登陆
	public void startQQLogin() {
		if (openid != null && !"".equals(openid)) { //本地有openid
			qqLogin(openid, "");
		} else {
			mTencent = Tencent.createInstance(SdkPreferences.getMetaData(ownerActivity, "QQ_APP_ID"), ownerActivity.getApplicationContext());
			// A valid session is logged out first, so a fresh login always runs and delivers a new
			// openid to the listener.
			if (!mTencent.isSessionValid()) {
				mTencent.login(ownerActivity, "all", listener);
				Log.e("mmmmmmmmmmmm", qqExist + "   ----------> ssssss");
				ownerActivity.cancelWaitingDialog();
			} else {
				mTencent.logout(ownerActivity);
				mTencent.login(ownerActivity, "all", listener);
			}
		}
	}

}
