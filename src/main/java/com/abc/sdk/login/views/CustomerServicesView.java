/*
 * Fills two text lines from the hotline and QQ values kept in SdkPreferences, each through a
 * string template. While attached it shows the title bar with the service title and menu items in
 * mode 2, and hides both again when detached; clicks do nothing.
 */
package com.abc.sdk.login.views;

import android.view.View;
import android.widget.TextView;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.utils.ResUtil;

/**
 * 客服中心: the service hotline and QQ the server gave, as the login screens show them.
 */
public class CustomerServicesView extends BaseView {
	private BaseActivity activity;

	public CustomerServicesView(BaseActivity activity) {
		super(activity, ResUtil.getLayoutId(activity, "abc_customer_services_view"));
		this.activity = activity;
		show("abc_cs_hotline", "abc_hotline", SdkPreferences.getServicePhone(activity));
		show("abc_cs_qq", "abc_qq", SdkPreferences.getServiceQq(activity));
	}

	/** The template's every "x" becomes the value; an empty value leaves the line blank. */
	private void show(String viewName, String templateName, String value) {
		TextView text = (TextView) findViewById(ResUtil.getId(activity, viewName));
		// Null and empty values both skip setText, so the layout's own text for that line stays.
		if (value != null && !"".equals(value)) {
			text.setText(MessageUtil.getString(activity, ResUtil.getStringId(activity, templateName)).replace("x", value));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// Everything set on the activity here is undone in onDetachedFromWindow, so the two must
		// change together.
		activity.showTitleBar(true);
		activity.setTitleDesc(View.VISIBLE, MessageUtil.getString(activity, ResUtil.getStringId(activity, "abc_customer_services")));
		activity.showMenuItems(View.VISIBLE, 2);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The bar and menu belong to the activity, so they stay visible after this view leaves
		// unless hidden here.
		activity.showTitleBar(false);
		activity.showMenuItems(View.GONE, 2);
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
	}
}
