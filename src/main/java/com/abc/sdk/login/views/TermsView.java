/*
 * Builds the terms screen from the terms string kept in SdkPreferences. At construction it picks
 * either a WebView that loads the string as an address or a padded TextView that shows it as text.
 * While the view is attached it sets the host activity's title bar, and it clears the title bar on
 * detach.
 */
package com.abc.sdk.login.views;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.utils.ResUtil;

/**
 * 用户协议: the stored terms, loaded as a page when they are an address, else shown as text.
 */
public class TermsView extends BaseView {
	private BaseActivity activity;

	public TermsView(BaseActivity activity) {
		super(activity);
		this.activity = activity;
		String terms = SdkPreferences.getTermsUrl(activity);
		// Any value starting with "http" is loaded as an address, so "https" addresses count too.
		// A null value goes to the text branch, where TextView.setText(null) shows empty text.
		if (terms != null && terms.startsWith("http")) {
			WebView webView = new WebView(activity);
			webView.loadUrl(terms);
			setMainViewAsWebView(webView);
		} else {
			TextView text = new TextView(activity);
			text.setPadding(20, 20, 20, 20);
			text.setText(terms);
			// Unlike the web branch, the text branch fills mainView itself and adds the child view
			// directly.
			mainView = text;
			addView(text);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// The title shows only between attach and detach, because onDetachedFromWindow hides the
		// bar again.
		activity.showTitleBar(true);
		activity.setTitleDesc(View.VISIBLE, MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_terms_title")));
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		activity.showTitleBar(false);
		activity.setTitleDesc(View.GONE, "");
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
	}
}
