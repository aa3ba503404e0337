/*
 * A Switch with nothing of its own: it has only the two-argument constructor, the one layout
 * inflation calls.
 */
package com.abc.sdk.login.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 账号管理界面的开关按钮 (abc_account_manage_view 中的 abc_mc_autologin_go).
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
