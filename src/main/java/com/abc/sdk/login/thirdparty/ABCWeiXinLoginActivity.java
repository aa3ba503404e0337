/*
 * Runs WeChat login and WeChat web-page sharing for the SDK. regAppToWeiXin sends an auth request
 * and records the caller in the static mActivity. WeChat then opens this activity, and onCreate or
 * onNewIntent hands its intent to the WeChat API, which calls back into onResp. For auth, the
 * returned code is exchanged through WeiXinLoginUtlil for an openid, which loginABC passes to
 * LoginFlow before reporting to the recorded LoginActivity. share() gets a 150x150 icon from a
 * cache on external storage or downloads it with ImageLoadTask, and showToWeiXin sends the page.
 * finish() clears mActivity.
 */
package com.abc.sdk.login.thirdparty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.abc.sdk.LoginResult;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.JsonUtil;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.views.WaitingDialogs;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.api.LoginFlow;
import com.abc.sdk.utils.ResUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信登录界面， 真正分享操作也在这
 */
public class ABCWeiXinLoginActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate and reused by onNewIntent to dispatch each later intent from WeChat to
	 * onReq or onResp.
	 */
	private static IWXAPI mApi;
	/**
	 * share() only goes ahead when getWXAppSupportAPI() returns at least this value; any lower
	 * value shows a toast and nothing is sent.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Activity that started the latest WeChat request, set by regAppToWeiXin and showToWeiXin and
	 * cleared in finish(). onResp runs in a different instance and only reports a login when this
	 * holds a LoginActivity.
	 */
	private static Activity mActivity = null;

	/**
	 * 用openid去登录
	 * 
	 * @param accessTokenResult
	 */
	private void loginABC(WeiXinLoginUtlil.AccessTokenResult accessTokenResult) {
		// Needs a non-empty openid. Otherwise it shows the login-failure toast, closes the
		// caller's waiting dialog and finishes. The openid and an empty string go to LoginFlow as
		// its trailing parameters.
		if (accessTokenResult != null && accessTokenResult.openid != null && accessTokenResult.openid.length() > 0) {
			LoginFlow.login(this, false, 8, new LoginFlow.LoginCallback() {
				@Override
				public void call(final LoginResult result, int activateFlag, boolean success, final
				String message, final int antiAddiction, boolean setPassword) {
					// Success is reported only when the caller is still a LoginActivity and a
					// result came back. Every other outcome, including success with a null result,
					// shows the flow's message and finishes.
					if (success && mActivity != null && mActivity instanceof LoginActivity) {
						((LoginActivity) mActivity).cancelWaitingDialog();
						if (result != null) {
							LoginActivity.notifyLoginSucceeded(mActivity, result, activateFlag, antiAddiction);
							finish();
							return;
						}
					}
					makeToast(message);
					finish();
				}
			}, accessTokenResult.openid, "");
		} else {
			makeResToast("abc_weixin_login_fail");
			if (mActivity != null && mActivity instanceof LoginActivity) {
				((LoginActivity) mActivity).cancelWaitingDialog();
			}
			finish();
		}
	}

	private void makeResToast(final String resName) {
		if (this != null) {
			// Posts to the UI thread, so the toast works from whichever thread the callback runs
			// on. The same holds for makeToast.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ABCWeiXinLoginActivity.this,
							ResUtil.getStringId(ABCWeiXinLoginActivity.this.getBaseContext(), resName), Toast
									.LENGTH_SHORT).show();

				}
			});
		}
	}

	private void makeToast(final String message) {
		if (this != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ABCWeiXinLoginActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Starts WeChat authorisation. The answer arrives later in onResp of the activity WeChat
	 * opens, not in this call.
	 */
	public static void regAppToWeiXin(final Activity activity) {
		mActivity = activity;
		String wxAppId = SdkPreferences.getMetaData(activity, "WX_APP_ID");
		IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, wxAppId, false);
		wxApi.registerApp(wxAppId);
		SendAuth.Req req = new SendAuth.Req();
		// The snsapi_userinfo scope makes WeChat return an authorisation code in SendAuth.Resp.
		req.scope = "snsapi_userinfo";
		req.state = "abc_20160808";
		wxApi.sendReq(req);
	}

	/**
	 * Synchronized on the class, so concurrent calls run one at a time up to the point where a
	 * download task is started.
	 */
	public static synchronized void share(final Activity activity, String title, String description, String iconUrl, String webpageUrl, int scene) {
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, SdkPreferences.getMetaData(activity, "WX_APP_ID"));
		if (iwxapi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
			Toast.makeText(activity, ResUtil.getStringId(activity, "abc_cannot_do_weixin_pay_info"), Toast
					.LENGTH_SHORT).show();
			return;
		}


		// The cache file is named by the text after the last slash: "h/img/a.png" gives "a.png". A
		// URL with no slash gives lastIndexOf -1, so the whole URL is used.
		String imagename = iconUrl.substring(iconUrl.lastIndexOf("/") + 1, iconUrl.length());
		File imgfile = new File(Environment.getExternalStorageDirectory() + "/sdk_icon/" + imagename);
		if (imgfile.exists()) {

			Bitmap sourceBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/sdk_icon/" + imagename);
			// WeChat gets a 150x150 thumbnail. The source is recycled only when scaling made a new
			// bitmap.
			Bitmap bitmap = Bitmap.createScaledBitmap(sourceBitmap, 150, 150, true);
			if (bitmap != sourceBitmap) { // a 150x150 icon comes back as itself
				sourceBitmap.recycle();
			}

			byte[] iconbyte = DensityUtil.bitmapToBytes(bitmap, true);
			showToWeiXin(activity, title, description, iconbyte, webpageUrl, scene);
		} else {
			// On a cache miss the icon is downloaded while a cancelable waiting dialog is shown.
			// The task sends the share itself once it finishes.
			final ImageLoadTask imageloadtask = new ImageLoadTask(activity, title, description, iconUrl,
					webpageUrl, scene);
			Dialog waitingdialog = WaitingDialogs.showCancelableWaitingDialog(activity, new DialogInterface
					.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Only sets the task's flag. The download keeps running, and onPostExecute
					// then dismisses the dialog and discards the data.
					imageloadtask.onCancelled();
				}
			});

			imageloadtask.setDialog(waitingdialog);
			imageloadtask.execute();
		}
	}

	public static void showToWeiXin(Activity activity, String title, String description, byte[] thumbData, String webpageUrl, int scene) {
		mActivity = activity;
		// The store app id takes priority. After trimming, an empty id falls back to the game's
		// WX_APP_ID.
		String wxAppId = SdkPreferences.getWxStoreAppId(activity).trim();
		if (wxAppId.length() == 0) // 没有商城AppId时用游戏的微信AppId分享
			wxAppId = SdkPreferences.getMetaData(activity, "WX_APP_ID");
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, wxAppId);
		iwxapi.registerApp(wxAppId);
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = webpageUrl;
		WXMediaMessage message = new WXMediaMessage(webpageObject);
		message.title = title;
		message.description = description;
		message.thumbData = thumbData;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time suffix gives each request its own transaction name, for example "webpage"
		// followed by the current milliseconds.
		req.transaction = ("webpage" + System.currentTimeMillis());
		req.message = message;
		req.scene = scene;
		iwxapi.sendReq(req);
	}

	@Override
	public void finish() {
		// Clears the shared caller, so a later response handled by another instance does not
		// report to an old activity.
		mActivity = null;
		super.finish();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// WeChat opens this activity with the response in its intent. handleIntent parses it and
		// calls onReq or onResp synchronously on this handler.
		mApi = WXAPIFactory.createWXAPI(this, SdkPreferences.getMetaData(this, "WX_APP_ID"), false);
		mApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that getIntent() returns it, then dispatches it the same way
		// onCreate does.
		setIntent(intent);
		mApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Auth responses are handled only when a LoginActivity started them; otherwise this
		// instance just finishes. Share responses show a result toast.
		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			if (mActivity != null && mActivity instanceof LoginActivity) {
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					if (resp instanceof SendAuth.Resp) {
						// The one-time code is exchanged asynchronously. The callback receives the
						// raw token JSON, which is parsed again here for loginABC.
						String fastcode = ((SendAuth.Resp) resp).code;
						if (fastcode != null && fastcode.length() > 0) {
							WeiXinLoginUtlil.getWeiXinUnionId(fastcode, getBaseContext(), new WeiXinLoginUtlil
									.WXStepCallBack() {
								@Override
								public void call(String result, boolean success) {
									if (success) {
										WeiXinLoginUtlil.AccessTokenResult accessTokenResult = (WeiXinLoginUtlil.AccessTokenResult) JsonUtil
												.fromJson(WeiXinLoginUtlil.AccessTokenResult.class, result);
										loginABC(accessTokenResult);
									} else {
										makeToast(result);
										if (mActivity != null && mActivity instanceof LoginActivity) {
											((LoginActivity) mActivity).cancelWaitingDialog();
										}
										finish();
									}
								}
							});
						} else {
							makeResToast("abc_weixin_login_fail");
							if (mActivity != null && mActivity instanceof LoginActivity) {
								((LoginActivity) mActivity).cancelWaitingDialog();
							}
							finish();
						}
					}
					return;
				// Any non-OK code, including a user cancel or a denial, closes the caller's
				// waiting dialog and shows the third-party failure toast.
				default:
					if (mActivity != null && mActivity instanceof LoginActivity) {
						((LoginActivity) mActivity).cancelWaitingDialog();
						makeResToast("abc_thirdparty_failure");
						finish();
					}
					return;
				}
			}
			finish();
			return;
		// Success and other errors show a toast. A user cancel shows nothing. Every branch then
		// reaches the closing default by falling through, so finish() may run twice.
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				makeResToast("abc_weixin_share_success");
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				break;
			default:
				makeResToast("abc_weixin_share_fail");
				finish();
				break;
			}
			// 继续执行 default，关闭界面
		default:
			finish();
			break;
		}
	}

	/**
	 * Downloads a share icon and caches it under the name share() looks for. It then sends the
	 * share on the activity given to it. The dialog must be set before execute().
	 */
	static class ImageLoadTask extends BackgroundTask<byte[]> {
		Dialog dialog;
		Activity activity;
		boolean isCancelDialog = false;
		String title;
		String content;
		String iconurl;
		String url;
		int type;

		private ImageLoadTask(Activity activity, String title, String content, String iconurl, String
				url, int type) {
			this.activity = activity;
			this.title = title;
			this.content = content;
			this.iconurl = iconurl;
			this.url = url;
			this.type = type;
		}

		@Override
		protected byte[] doInBackground() {
			// Any exception or a non-200 status returns null, which onPostExecute treats as a
			// failed download.
			try {
				URL iconUrl = new URL(iconurl);
				HttpURLConnection connection = (HttpURLConnection) iconUrl
						.openConnection();
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				InputStream inputStream = connection
						.getInputStream();
				if (connection.getResponseCode() == 200) {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int read = 0;
					while ((read = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, read);
					}
					outputStream.close();
					inputStream.close();
					return outputStream.toByteArray();
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		public Activity getOwnerActivity() {
			return activity;
		}

		@Override
		protected void onCancelled() {
			isCancelDialog = true;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(byte[] data) {
			// A cancelled run dismisses the dialog silently. A failed download also shows the
			// share-failure toast.
			if (isCancelDialog || data == null) {
				WaitingDialogs.dismissWaitingDialog(dialog);
				if (!isCancelDialog) { // the icon could not be downloaded
					Toast.makeText(activity, ResUtil.getStringId(activity, "abc_weixin_share_fail"), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			WaitingDialogs.dismissWaitingDialog(dialog);
			Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

			String imagename = this.iconurl.substring(this.iconurl.lastIndexOf("/") + 1, this.iconurl.length());
			// Creates only the sdk_icon folder itself, not any missing parent folders.
			File file = new File(Environment.getExternalStorageDirectory() + "/sdk_icon/");
			if (!file.exists()) {
				file.mkdir();
			}
			FileOutputStream fileOutputStream = null;
			try {
				File imgfile = new File(Environment.getExternalStorageDirectory() + "/sdk_icon/" + imagename);
				fileOutputStream = new FileOutputStream(imgfile);
				BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
				// The full-size icon is saved as WEBP at quality 80, whatever extension the URL
				// name has. share() later decodes that file with decodeFile.
				tempBitmap.compress(Bitmap.CompressFormat.WEBP, 80, bos);
				bos.flush();
				bos.close();

				Bitmap bitmap = Bitmap.createScaledBitmap(tempBitmap, 150, 150, true);
				if (bitmap != tempBitmap) { // a 150x150 icon comes back as itself
					tempBitmap.recycle();
				}
				byte[] iconbyte = DensityUtil.bitmapToBytes(bitmap, true);
				ABCWeiXinLoginActivity.showToWeiXin(activity, title, content, iconbyte, url, type);

			} catch (Exception e) {
				// Any failure in saving, scaling or sending ends with only the share-failure
				// toast.
				Toast.makeText(activity, ResUtil.getStringId(activity, "abc_weixin_share_fail"), Toast
						.LENGTH_SHORT).show();
			}
		}

		public void setDialog(Dialog dialog) {
			this.dialog = dialog;
		}
	}
}
