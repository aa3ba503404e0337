/*
 * Bridge that web content calls to start a WeChat share through ABCWeiXinLoginActivity.share.
 */
package com.abc.sdk.login.thirdparty;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * 微信分享
 */
public class WxStoreJsInterface {
	private Activity activity;

	public WxStoreJsInterface(Activity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void callback(String title, String description, String iconUrl, String webpageUrl, int type) {
		
		// Only types 0 and 1 are forwarded, unchanged, as the WeChat scene. Any other value is
		// ignored.
		if (type == 0) {
			ABCWeiXinLoginActivity.share(activity, title, description, iconUrl, webpageUrl, 0);
		}else if (type == 1) {
			ABCWeiXinLoginActivity.share(activity, title, description, iconUrl, webpageUrl, 1);
		}
	}
}
