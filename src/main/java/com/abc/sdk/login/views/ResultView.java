/*
 * Shows the outcome of binding or unbinding a phone number. The constructor fills the result line,
 * the follow-up line and the service contact lines from the given result title and phone number.
 * Attach and detach show and hide the shared TitleBar, and the confirm button pops this view from
 * the stack with updated content.
 */
package com.abc.sdk.login.views;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.common.views.TitleBar;
import com.abc.sdk.utils.ResUtil;

/**
 * 绑定手机结果界面
 */
public class ResultView extends BaseView {
	/**
	 * The "?" in each template is replaced by the phone number before Html.fromHtml renders it.
	 */
	private final String bindSuccessHtml = "<span><font color='#535353'>您的手机</font><font color='#ff7700'>?</font><font color='#535353'>绑定账号成功</font></span> ";
	private final String unbindHtml = "<span><font color='#535353'>您的账号已与手机</font><font color='#ff7700'>?</font><font color='#535353'>解除绑定</font></span> ";
	TextView resultText, phoneText, qqText;
	Button confirmButton;
	TextView line2Text;
	TitleBar titleBar;
	/**
	 * Stays "" when resultStr matches neither the bind nor the unbind title.
	 */
	String titleText="";
	private Context context;


	/**
	 * @param resultStr 结果提示，绑定或解除成功
	 * @param phoneStr 手机
	 */
	public ResultView (Context context, TitleBar titleBar, String resultStr, String resultStringID, String phoneStr) {
		super(context,ResUtil.getLayoutId(context, "abc_result_view")); 
		this.titleBar = titleBar;
		this.context = context;
		confirmButton = (Button) findViewById(ResUtil.getId(context,"abc_result_confirm_bt"));
		confirmButton.setOnClickListener(this);
		line2Text = (TextView) findViewById(ResUtil.getId(context,"abc_rst_line2_1"));
		resultText = (TextView)findViewById(ResUtil.getId(context,"abc_bindunbind_rst")); 
		phoneText = (TextView)findViewById(ResUtil.getId(context,"abc_rst_phone"));
		qqText = (TextView)findViewById(ResUtil.getId(context,"abc_rst_qq"));
		phoneText.setText("");
		qqText.setText("");
		String serviceQq = SdkPreferences.getServiceQq(this.context);
		String servicePhone =SdkPreferences.getServicePhone(this.context);
		// A contact line is filled only when its value is non-empty. String.replace swaps every
		// "x" in the resource text for the value.
		if(servicePhone!=null && !"".equals(servicePhone))
		{
		  phoneText.setText((MessageUtil.getString(getContext(), ResUtil.getStringId(this.context, "abc_hotline")).replace("x", servicePhone)));
		}
		if(serviceQq!=null && !"".equals(serviceQq))
		{
			qqText.setText((MessageUtil.getString(getContext(), ResUtil.getStringId(this.context, "abc_qq")).replace("x", serviceQq)));
		}
		// resultStr is compared case-insensitively with the bind and unbind title resources; with
		// no match, the result and second lines keep their layout text.
		if (resultStr.equalsIgnoreCase(MessageUtil.getString(getContext(), ResUtil.getStringId(context, "abc_bind_success_title")))) {
			titleText = resultStr;
			String tempStr = bindSuccessHtml.replace("?", phoneStr);
			resultText.setText(Html.fromHtml(tempStr));
			line2Text.setText(ResUtil.getStringId(context, "abc_rst_afteryes"));
		} else if (resultStr.equalsIgnoreCase(MessageUtil.getString(getContext(), ResUtil.getStringId(context, "abc_unbind_success_title")))) {
			titleText = resultStr;
			String tempStr = unbindHtml.replace("?", phoneStr);
			resultText.setText(Html.fromHtml(tempStr));
			line2Text.setText(ResUtil.getStringId(context, "abc_rst_afterno"));
		}

	}
	
	@Override
	protected void onAttachedToWindow() {
		titleBar.showTitleBar(true);
		titleBar.setTitleDesc(View.VISIBLE,titleText);
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == ResUtil.getId(context,"abc_result_confirm_bt")) {
			// Confirm pops this view and asks the stack to refresh the content underneath.
			titleBar.popViewFromStackWithUpdatedContent();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Reverses onAttachedToWindow by hiding the bar and clearing its description.
		titleBar.showTitleBar(false);
		titleBar.setTitleDesc(View.GONE,"");
		super.onDetachedFromWindow();
	}
}
