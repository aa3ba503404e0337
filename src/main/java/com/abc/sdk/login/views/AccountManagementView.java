/*
 * Builds the account management screen and sends each action to a sub-screen pushed onto the
 * activity's view stack, reachable from either its row or the row's go button. Whether the
 * account-info block or the operation rows are shown depends on the last login type, read once at
 * construction. Which operation rows are visible depends on the stored phone number and a saved
 * pay switch, and these are checked on every attach. Attaching shows the title bar and hides the
 * bottom bar. Detaching hides the title bar and resets the menu items. An auto-login switch
 * mirrors a persisted flag and writes it back on every toggle.
 */
package com.abc.sdk.login.views;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.abc.sdk.common.util.ClickGuard;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.util.SpUtil;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.api.LoginFlow;
import com.abc.sdk.utils.ResUtil;

/**
 * 定义账号管理界面类
 */
public class AccountManagementView extends BaseView {

    /**
     * Clickable rows, each paired with a go button below that triggers the same action.
     */
    LinearLayout modifyLayout;
    LinearLayout changeLayout;
    LinearLayout bindLayout;
    LinearLayout unbindLayout;
    LinearLayout detailLayout;

    Button modifyGoButton;
    Button changeGoButton;
    Button bindGoButton;
    Button unbindGoButton;
    Button detailGoButton;

    LinearLayout operationLayout;
    RelativeLayout accountInfoLayout;
    SwitchButton autoLoginSwitch;

    /**
     * Used for every resource id lookup and for pushing sub-screens, so it must be set before
     * initViews runs.
     */
    BaseActivity activity = null;

    public AccountManagementView(BaseActivity activity) {
        super(activity, ResUtil.getLayoutId(activity, "abc_account_manage_view"));
        this.activity = activity;
        // Called only after the activity field is assigned, because each lookup inside resolves
        // ids through activity.
        initViews();
    }

    private void initViews() {
        operationLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_mc_acct_operation_layout"));
        accountInfoLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "abc_mc_acct_info_layout"));
        // Only the account login type shows the operation rows; any other last login type shows
        // the info block instead. This is decided once per instance, so a later change of login
        // type takes effect only in a new view.
        if (LoginFlow.TYPE_ACCOUNT != SdkPreferences.getLastLoginType(getContext())) {
            accountInfoLayout.setVisibility(View.VISIBLE);
            operationLayout.setVisibility(View.GONE);
        } else {
            accountInfoLayout.setVisibility(View.GONE);
            operationLayout.setVisibility(View.VISIBLE);
        }
        bindLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_mc_bind_layout"));
        bindLayout.setOnClickListener(this);
        // Gives press feedback by tinting the row on touch down and clearing it on touch up or cancel.
        // Returning false leaves the event unconsumed, so the row's click listener still fires.
        bindLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bindLayout.setBackgroundColor(0xfff5f4ed);
                } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    // Alpha 0 makes the row transparent again, both on release and on cancel, for
                    // example when the finger slides off and a parent takes over the gesture.
                    bindLayout.setBackgroundColor(0x00000000);
                }
                return false;
            }
        });
        unbindLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_mc_unbind_layout"));
        unbindLayout.setOnClickListener(this);
        unbindLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    unbindLayout.setBackgroundColor(0xfff5f4ed);
                } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    unbindLayout.setBackgroundColor(0x00000000);
                }
                return false;
            }
        });
        detailLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_mc_detail_layout"));
        detailLayout.setOnClickListener(this);
        detailLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    detailLayout.setBackgroundColor(0xfff5f4ed);
                } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    detailLayout.setBackgroundColor(0x00000000);
                }
                return false;
            }
        });
        modifyLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_mc_modify_layout"));
        modifyLayout.setOnClickListener(this);
        modifyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    modifyLayout.setBackgroundColor(0xfff5f4ed);
                } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    modifyLayout.setBackgroundColor(0x00000000);
                }
                return false;
            }
        });
        changeLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_mc_change_layout"));
        changeLayout.setOnClickListener(this);
        changeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bindLayout.setBackgroundColor(0xfff5f4ed);
                } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    bindLayout.setBackgroundColor(0x00000000);
                }
                return false;
            }
        });

        // The go buttons share the rows' click handler, and onClick accepts either id for each
        // action.
        modifyGoButton = (Button) findViewById(ResUtil.getId(activity, "abc_mc_modify_go"));
        modifyGoButton.setOnClickListener(this);
        bindGoButton = (Button) findViewById(ResUtil.getId(activity, "abc_mc_bind_go"));
        bindGoButton.setOnClickListener(this);
        changeGoButton = (Button) findViewById(ResUtil.getId(activity, "abc_mc_change_go"));
        changeGoButton.setOnClickListener(this);
        unbindGoButton = (Button) findViewById(ResUtil.getId(activity, "abc_mc_unbind_go"));
        unbindGoButton.setOnClickListener(this);
        detailGoButton = (Button) findViewById(ResUtil.getId(activity, "abc_mc_detail_go"));
        detailGoButton.setOnClickListener(this);

        autoLoginSwitch = (SwitchButton)findViewById(ResUtil.getId(activity, "abc_mc_autologin_go"));
        // The stored value is applied before the listener is attached, so setting the initial
        // state does not trigger a write back through setAutoLoginEnabled.
        autoLoginSwitch.setChecked(ClickGuard.isAutoLoginEnabled(activity));
        autoLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is persisted at once, with no confirmation step.
                ClickGuard.setAutoLoginEnabled(activity, isChecked);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        // Reversed in onDetachedFromWindow, which hides the title bar again.
        activity.showTitleBar(true);
        activity.showBottomBar(false);
        // 设置标题
        String strTitle = MessageUtil.getString(getContext(), ResUtil.getStringId(getContext(), "abc_m_title_acct"));
        activity.setTitleDesc(View.VISIBLE, strTitle);
        // The change row stays hidden in both branches below.
        changeLayout.setVisibility(View.GONE);
        // A null phone number and an empty one both count as unbound: either one shows the bind
        // row and hides unbind, while any non-empty number shows unbind instead.
        if (DeviceInfo.getPhoneNumber(activity) == null || "".equals(DeviceInfo.getPhoneNumber(activity))) {
            bindLayout.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.GONE);
            unbindLayout.setVisibility(View.GONE);
        } else {
            bindLayout.setVisibility(View.GONE);
            unbindLayout.setVisibility(View.VISIBLE);
        }

        // The detail row is visible only when the stored flag under these two keys reads true.
        if (SpUtil.getBoolean(activity, "THIRDSWITCH", "dealPaySwitch")) {
            detailLayout.setVisibility(View.VISIBLE);
        } else {
            detailLayout.setVisibility(View.GONE);
        }

        // The superclass call comes last, after every row's visibility has been settled.
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // The branches are tested in order and the first match wins. Unbind opens UnbindPhoneView
        // with false and change opens it with true, while the detail action opens PayDealView with
        // 0.
        if (id == ResUtil.getId(activity, "abc_mc_modify_layout")
                || id == ResUtil.getId(activity, "abc_mc_modify_go")) {
            // 修改密码
            activity.pushViewToStack(new ModifyPasswordView(activity, DeviceInfo.getUserName(activity), false));
        } else if (id == ResUtil.getId(activity, "abc_mc_bind_layout")
                || id == ResUtil.getId(activity, "abc_mc_bind_go")) {
            // 绑定手机号
            activity.pushViewToStack(new BindPhoneView(activity));
        } else if (id == ResUtil.getId(activity, "abc_mc_unbind_layout")
                || id == ResUtil.getId(activity, "abc_mc_unbind_go")) {
            // 解除绑定手机号
            activity.pushViewToStack(new UnbindPhoneView(activity, false));
        } else if (id == ResUtil.getId(activity, "abc_mc_change_layout")
                || id == ResUtil.getId(activity, "abc_mc_change_go")) {
            // 更换绑定手机号
            activity.pushViewToStack(new UnbindPhoneView(activity, true));
        } else if (id == ResUtil.getId(activity, "abc_mc_change_layout")
                || id == ResUtil.getId(activity, "abc_mc_change_go")) {
            // 更换绑定手机号
            activity.pushViewToStack(new UnbindPhoneView(activity, true));
        } else if (id == ResUtil.getId(activity, "abc_mc_detail_layout")
                || id == ResUtil.getId(activity, "abc_mc_detail_go")) {
            // 交易详情
            activity.pushViewToStack(new PayDealView(activity, 0));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes the attach-time title bar change and passes GONE and VISIBLE to showMenuItems.
        activity.showTitleBar(false);
        activity.showMenuItems(View.GONE, View.VISIBLE);
        super.onDetachedFromWindow();
    }
}
