/*
 * Loads share content from the server behind a cancelable waiting dialog, then shows a panel with
 * Weixin, QQ and cancel choices. onCreate starts a ShareTask, and its result is parsed into
 * ShareInfo before initViews sets the layout, so the click handlers always find shareInfo set. A
 * failed fetch shows a message and finishes. QQ results come back through onActivityResult to
 * shareUiListener, which finishes the activity on every outcome.
 */
package com.abc.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.ShareInfo;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.JsonUtil;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.StringUtils;
import com.abc.sdk.common.views.WaitingDialogs;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.login.thirdparty.ABCWeiXinLoginActivity;
import com.abc.sdk.login.thirdparty.QQLoginView;
import com.abc.sdk.utils.ResUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareActivity extends Activity implements View.OnClickListener{
	private Context hostContext;
	private ImageView weixinButton, qqButton;
	private LinearLayout shareLayout;
	private TextView cancelButton;
	private ShareInfo shareInfo;
	public Dialog waitingDialog;
	private ShareTask shareTask;
	/**
	 * Set when the user cancels the waiting dialog, so a result that still arrives afterwards is
	 * ignored.
	 */
	private boolean isCancelledByUser = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostContext=this;
		waitingDialog = WaitingDialogs.showCancelableWaitingDialog(hostContext, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				isCancelledByUser=true;
				// handleShareResult sees the flag and skips its toast and finish, leaving the exit
				// to onBackPressed.
				shareTask.cancel(true);
				onBackPressed();
			}
		});
		// The listener above reads shareTask only on a later cancel, so creating the task after
		// the dialog is enough.
		shareTask=new ShareTask();
		shareTask.execute();
	}
	
	
	class ShareTask extends BackgroundTask {

		@Override
		public Activity getOwnerActivity() {
			return ShareActivity.this;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected Object doInBackground() {
			return fetchShareContent();
		}

		@Override
		protected void onPostExecute(Object result) {
			handleShareResult((String) result);
		}

		protected String fetchShareContent() {
			LogUtil.log("获取分享内容");
			LoginApiClient loginApiClient=LoginApiClient.getInstance(hostContext);
			return loginApiClient.getShareContent();
		}

		/**
		 * Dismisses the dialog first, and succeeds only with resultCode 0. Example: resultCode 3
		 * with resultMessage "x" replaces the default failure text with "x". An empty result, or
		 * one that parses to null, keeps the default text and finishes.
		 */
		protected void handleShareResult(String shareResult) {
			WaitingDialogs.dismissWaitingDialog(waitingDialog);
			if (!isCancelledByUser) {
				StringBuffer resultMessage = new StringBuffer(hostContext.getResources().getString(
						ResUtil.getStringId(hostContext, "abc_weixin_share_fail")));
				if (!StringUtils.isEmpty(shareResult)) {
					BaseResult baseResult = (BaseResult) JsonUtil.fromJson(BaseResult.class, shareResult);
					if (baseResult != null&&baseResult.resultCode == 0) {
						// The same JSON string is parsed a second time as ShareInfo, so it must
						// carry the share fields beside the result code.
						shareInfo = (ShareInfo) JsonUtil.fromJson(ShareInfo.class, shareResult);
						initViews();
						return;
					} else if (baseResult != null && baseResult.resultCode != 0 && baseResult.resultMessage != null
							&& baseResult.resultMessage.length() != 0) {
						resultMessage.delete(0, resultMessage.length());
						resultMessage.append(baseResult.resultMessage);
					}
				}
				Toast.makeText(hostContext, resultMessage, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		
	}
	
	private void initViews() {
		setContentView(ResUtil.getLayoutId(this, "abc_share_popwindow"));// 设置弹出窗的布局
		Window window= getWindow();
		// The panel spans the screen width and wraps its height. shareLayout gets this listener,
		// but onClick has no branch for its id, so a tap there does nothing.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		shareLayout=(LinearLayout) findViewById(ResUtil.getId(this, "share_ll"));
		weixinButton=(ImageView) findViewById(ResUtil.getId(this, "abc_share_weixin"));
		qqButton=(ImageView) findViewById(ResUtil.getId(this, "abc_share_qq"));
		cancelButton=(TextView) findViewById(ResUtil.getId(this, "abc_share_cancle"));
		
		weixinButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code is passed to the Tencent SDK, which then calls shareUiListener.
		if (requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					shareUiListener);
		}
	}
	
	/**
	 * Error and cancel both show the failure text, and every outcome closes the activity.
	 */
	IUiListener shareUiListener=new IUiListener() {
		
		@Override
		public void onError(UiError e) {
			Toast.makeText(ShareActivity.this, ResUtil.getStringId(ShareActivity.this, "abc_weixin_share_fail"),
					Toast.LENGTH_SHORT).show();
			finish();
		}
		
		@Override
		public void onComplete(Object response) {
			Toast.makeText(ShareActivity.this, ResUtil.getStringId(ShareActivity.this, "abc_weixin_share_success"),
					Toast.LENGTH_SHORT).show();
			finish();
		}
		
		@Override
		public void onCancel() {
			Toast.makeText(ShareActivity.this, ResUtil.getStringId(ShareActivity.this, "abc_weixin_share_fail"),
					Toast.LENGTH_SHORT).show();
			finish();
		}

	};
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if (id==ResUtil.getId(this, "abc_share_weixin")) {
			ABCWeiXinLoginActivity.share(ShareActivity.this, shareInfo.getTitle(), shareInfo.getSummary(), shareInfo.getImageUrl(),
					shareInfo.getTargetUrl(), 1);
		}else if (id==ResUtil.getId(this, "abc_share_qq")) {
			// The QQ share runs on the UI thread and reports through shareUiListener. The Weixin
			// share gets no listener here, so the activity stays open after it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					QQLoginView.shareToQzone(ShareActivity.this, shareInfo.getTitle(), shareInfo.getSummary(), shareInfo.getImageUrl(), shareInfo.getTargetUrl(),
							shareUiListener);
				}
			});
		}else if (id==ResUtil.getId(this, "abc_share_cancle")) {
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity without a child view consuming it closes the
		// activity.
		finish();
		return true;
	}

}
