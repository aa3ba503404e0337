/*
 * Shows a given account name and password in an inflated layout and ends the login flow when the
 * user taps either the confirm button or the cancel image. The constructor stores the login
 * result, activation flag and anti-addiction value, and onClick later reports them through
 * LoginActivity.notifyLoginSucceeded. When the activation flag is 1, the screen also steps back
 * once and refreshes the login view before that report.
 */
package com.abc.sdk.login.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.sdk.LoginResult;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.api.LoginHelper;
import com.abc.sdk.utils.ResUtil;

public class AccountInfoView extends BaseView implements View.OnClickListener {
    
    private LoginActivity activity;
    private LoginResult loginResult = null;
    /**
     * Compared with 1 in onClick to decide whether to step back first, then passed on unchanged
     * with the success report.
     */
    private int activateFlag;
    private int antiAddiction;
    private Button accountInfoButton = null;
    
    public AccountInfoView(LoginActivity activity, String strAccount, String strPwd, LoginResult loginResult, int activateFlag, int antiAddiction) {
        super(activity);
        setOrientation(HORIZONTAL);
        this.activity = activity;
        this.loginResult = loginResult;
        this.activateFlag = activateFlag;
        this.antiAddiction = antiAddiction;
        // The fields above are assigned before the layout is built, so every value onClick reports
        // is already in place by the time a click can arrive.
        View view = this.buildView(activity, strAccount, strPwd, loginResult);
        // The inflated root gets explicit match-both-dimensions parameters here, because it was
        // inflated without a parent (see buildView).
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        addView(view);
    }
    
    private View buildView(LoginActivity activity, String strAccount, String strPwd, LoginResult loginResult) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflating with a null root drops the layout_ parameters declared on the root element,
        // which is why the constructor sets them afterwards.
        View view = layoutInflater.inflate(ResUtil.getLayoutId(activity, "abc_account_info_view"), null);
        TextView tvAccount = (TextView) view.findViewById(ResUtil.getId(activity, "abc_account_info_account"));
        TextView tvPwd = (TextView) view.findViewById(ResUtil.getId(activity, "abc_account_info_password"));
        tvAccount.setText(strAccount);
        tvPwd.setText(strPwd);
        ImageView ivCancel = (ImageView) view.findViewById(ResUtil.getId(activity, "abc_account_info_cancel"));
        ivCancel.setOnClickListener(this);
        accountInfoButton = (Button) view.findViewById(ResUtil.getId(activity, "abc_user_account_info_btn"));
        accountInfoButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The confirm button and the cancel image have exactly the same outcome, and clicks on any
        // other view are ignored.
        if (v.getId() == ResUtil.getId(getContext(), "abc_user_account_info_btn") || v.getId() == ResUtil.getId(activity, "abc_account_info_cancel")) {
            // The view is closed before success is reported. When activation is asked (1) it also
            // goes back one step and refreshes the login view first.
            LoginHelper.closeView(activity, this);
            if (1 == activateFlag) {
                activity.onBackPressed();
                activity.refreshLoginView();
            }
            LoginActivity.notifyLoginSucceeded(activity, loginResult, activateFlag, antiAddiction);
        }
    }
}
