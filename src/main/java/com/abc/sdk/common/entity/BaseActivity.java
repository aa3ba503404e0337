package com.abc.sdk.common.entity;

import android.app.Activity;

import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.common.views.TitleBar;

/**
 * An SDK screen host: a stack of BaseViews under a title bar, with toasts and a waiting dialog.
 */
public abstract class BaseActivity extends Activity implements TitleBar {

    public abstract void showToastMsg(String msg);

    public abstract void showWaitingDialog();

    public abstract void cancelWaitingDialog();

    public abstract void pushViewToStack(BaseView view);

    public abstract void popViewFromStack();
}
