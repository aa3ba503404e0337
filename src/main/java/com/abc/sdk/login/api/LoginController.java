package com.abc.sdk.login.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.abc.sdk.IABCGameQuitCallBack;
import com.abc.sdk.ILoginCallback;
import com.abc.sdk.common.entity.RealNameSwitch;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.pay.ABCPayListener;
import com.abc.sdk.pay.PayActivity;

/**
 * The single-game (单机) entry points of ABCSdkManager: login, switch account, quit and pay,
 * through the same screens as the network game's. Its logins turn on the RealNameSwitch that the
 * floating menu reads, as the network game's turn it off.
 */
public class LoginController {
    private static LoginController instance = null;

    public static synchronized LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController();
        }
        return instance;
    }

    public void launchLogin(Activity activity, boolean autoLogin, ILoginCallback callback) {
        RealNameSwitch.setEnabled(activity, true);
        LoginActivity.startLoginFlow(activity, autoLogin, false, callback, false);
    }

    /** The view has no use here; isVertical goes where ABCSdkManager's launch passes it. */
    public void launchLogin(Activity activity, View view, boolean isVertical, ILoginCallback callback) {
        RealNameSwitch.setEnabled(activity, true);
        LoginActivity.startLoginFlow(activity, isVertical, false, callback, false);
    }

    public void switchAccount(Activity activity, ILoginCallback callback) {
        RealNameSwitch.setEnabled(activity, true);
        LoginActivity.startLoginFlow(activity, false, true, callback, false);
    }

    /** Asks the player first; the listener hears 0 when the player quits, -2 when they stay. */
    public void quitGame(Activity activity, final IABCGameQuitCallBack listener) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginFlow.reset();
                        listener.callback(ILoginCallback.SUCCEEDED, "QUIT");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.callback(ILoginCallback.USER_QUIT, "CANCEL");
                    }
                }).show();
    }

    public void pay(Activity activity, String orderID, String productName, String productId, String productDesc,
                    String productPic, int fee, String user, String serverID, int payType, int virtualFee,
                    ABCPayListener listener) {
        PayActivity.start(activity, orderID, productName, productId, productDesc, productPic, fee, user, serverID,
                payType, virtualFee, listener);
    }
}
