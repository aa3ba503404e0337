/*
 * Shows a spinning loading indicator in a custom-styled Dialog and hides it again. Both show
 * methods inflate the same layout, start the rotation animation on its image, show the dialog at
 * once and return it. The caller keeps that Dialog and later passes it to dismissWaitingDialog.
 * The two methods differ only in whether the user can cancel the dialog and whether a cancel
 * listener is attached.
 */
package com.abc.sdk.common.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.abc.sdk.utils.ResUtil;

public class WaitingDialogs {
    
    /**
     * The user cannot cancel this dialog, so it stays until dismissWaitingDialog or dismiss is
     * called on the returned instance.
     */
    public static Dialog showWaitingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View wl = inflater.inflate(ResUtil.getLayoutId(context, "abc_waiting_dialog"), null);
        // The dialog's content is this inner layout found inside the inflated tree, not the tree's
        // root view.
        LinearLayout dialogLayout = (LinearLayout) wl.findViewById(ResUtil.getId(context, "abc_waiting_dialog_layout")); // 加载布局
        
        
        ImageView loadingImg = (ImageView) wl.findViewById(ResUtil.getId(context, "abc_waiting_img"));
        
        Animation rotateAnimation = AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "abc_waiting_anim")); // 加载旋转动画
        loadingImg.startAnimation(rotateAnimation); // 启动图标旋转动画

        Dialog loadingDialog = new Dialog(context, ResUtil.getStyleId(context, "abc_waiting_dialog"));// 创建自定义样式dialog
        loadingDialog.setContentView(dialogLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Without this, the back key could close the dialog while work is still running.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        return loadingDialog;
    }
    
    /**
     * The listener runs when the user cancels the dialog, for example with the back key. It is
     * attached before show() so it is in place for the whole time the dialog is visible.
     */
    public static Dialog showCancelableWaitingDialog(Context context, DialogInterface.OnCancelListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View wl = inflater.inflate(ResUtil.getLayoutId(context, "abc_waiting_dialog"), null);
        LinearLayout dialogLayout = (LinearLayout) wl.findViewById(ResUtil.getId(context, "abc_waiting_dialog_layout")); // 加载布局

        ImageView loadingImg = (ImageView) wl.findViewById(ResUtil.getId(context, "abc_waiting_img"));

        Animation rotateAnimation = AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "abc_waiting_anim")); // 加载旋转动画
        loadingImg.startAnimation(rotateAnimation); // 启动图标旋转动画
        
        Dialog loadingDialog = new Dialog(context, ResUtil.getStyleId(context, "abc_waiting_dialog"));// 创建自定义样式dialog
        loadingDialog.setContentView(dialogLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(listener);
        loadingDialog.show();
        return loadingDialog;
    }
    
    /**
     * A null dialog or one that is not showing is ignored, so this may be called more than once or
     * before any dialog exists.
     */
    public static void dismissWaitingDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
