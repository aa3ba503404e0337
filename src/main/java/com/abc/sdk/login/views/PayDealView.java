/*
 * Lists the user's pay records for month 0 or 1. The constructor starts a BackgroundTask that
 * fetches the raw reply with getPayDeal; showDeals reads it twice, once as BaseResult for the
 * status and once as a JSONObject for the records under "PayDealResp", adding one TextView per
 * record, or a single empty-list line when none were added. While attached, the deal menu shows
 * item 1 for month 0 and item 2 otherwise.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.JsonUtil;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.api.LoginApiClient;
import com.abc.sdk.login.params.PayDealParams;
import com.abc.sdk.utils.ResUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 交易明细界面: month 0 本月, 1 上月 (GET_PAYDEAL), 每条记录一行: 时间, 金额, 订单号.
 */
public class PayDealView extends BaseView {

	BaseActivity activity;
	int month;
	LinearLayout list;

	public PayDealView(BaseActivity activity, int month) {
		super(activity, ResUtil.getLayoutId(activity, "abc_pay_deal_view"));
		this.activity = activity;
		this.month = month;
		list = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_pay_deal_list"));
		// The fetch starts in the constructor, so the list fills whenever the reply arrives,
		// attached or not.
		new BackgroundTask<String>() {
			@Override
			protected String doInBackground() {
				return LoginApiClient.getInstance(PayDealView.this.activity).getPayDeal(new PayDealParams(PayDealView.this.month));
			}

			@Override
			public Activity getOwnerActivity() {
				return PayDealView.this.activity;
			}

			@Override
			protected void onPostExecute(String reply) {
				showDeals(reply);
			}
		}.execute();
	}

	private String getString(String name) {
		return MessageUtil.getString(activity, ResUtil.getStringId(activity, name));
	}

	private void showDeals(String reply) {
		BaseResult result = (BaseResult) JsonUtil.fromJson(BaseResult.class, reply);
		// A null result, when the reply could not be read as a BaseResult, shows the network
		// error; a non-zero code shows the server's message; in both cases the list stays empty.
		if (result == null || result.resultCode != 0) {
			activity.showToastMsg(result == null ? getString("abc_netwrok_error") : result.resultMessage);
			return;
		}
		JSONObject deals = null;
		// A reply that does not parse, or lacks the block or its "list", leaves records null, so
		// the loop runs zero times and the empty line is shown.
		try {
			deals = new JSONObject(reply).optJSONObject("PayDealResp");
		} catch (Exception e) {
		}
		JSONArray records = deals == null ? null : deals.optJSONArray("list");
		// Times are epoch milliseconds shown as month-day hour:minute; in the item template "x"
		// becomes the time, "y" the amount and "z" the order id, e.g. amount "6" and order "A1" in
		// "x y z" give "<time> 6 A1".
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		for (int i = 0; records != null && i < records.length(); i++) {
			JSONObject record = records.optJSONObject(i);
			addLine(getString("abc_m_deal_item").replace("x", format.format(new Date(record.optLong("time"))))
					.replace("y", record.optString("amount")).replace("z", record.optString("orderId")));
		}
		// Counts lines actually added to the list rather than records.
		if (list.getChildCount() == 0)
			addLine(getString("abc_m_deal_empty"));
	}

	private void addLine(String text) {
		TextView line = new TextView(activity);
		line.setText(text);
		// Padding in pixels: 16 above and below, none at the sides.
		line.setPadding(0, 16, 0, 16);
		list.addView(line);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onAttachedToWindow() {
		activity.showTitleBar(true);
		activity.setTitleDesc(View.VISIBLE, getString("abc_m_title_deal"));
		// Month 0 highlights menu item 1; any other month highlights item 2.
		activity.showMenuDeal(View.VISIBLE, month == 0 ? 1 : 2);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The deal menu is hidden and reset to 0 because it belongs to the activity and would
		// outlive this view.
		activity.showMenuDeal(View.GONE, 0);
		activity.showTitleBar(false);
		activity.setTitleDesc(View.GONE, "");
		super.onDetachedFromWindow();
	}
}
