/*
 * Exposes the SDK's public entry points through one lazily created instance whose methods forward
 * to the login, payment, floating-button, statistics and record helpers; the class holds no state
 * beyond that instance. The login and account-switch methods act only when both the Activity and
 * the callback are non-null, and some of them turn RealNameSwitch off before starting
 * LoginActivity. onGameQuit undoes initialisation in order: it cancels the pending SdkLoginManager
 * task, resets LoginFlow, hides the floating button, then clears the initialized flag, the cached
 * URLs, the device info and the real-name switch. onResume and onPause pass Activity lifecycle
 * events to TeaAgent.
 */
package com.abc.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.abc.sdk.common.config.FeatureFlags;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.RecordHelper;
import com.abc.sdk.common.util.SpUtil;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.entity.RealNameSwitch;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.login.DragonControllerView;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.api.LoginController;
import com.abc.sdk.login.api.LoginFlow;
import com.abc.sdk.pay.ABCPayListener;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.paycare.PayCareActivity;
import com.ss.android.common.applog.TeaAgent;

public class ABCSdkManager {
    /**
     * Created on the first getInstance call and never set back to null, so onGameQuit clears other
     * SDK state but keeps this object.
     */
    private static ABCSdkManager instance = null;

    private ABCSdkManager() {
    }

    /**
     * synchronized so that two threads calling this at the same time still end up with a single
     * instance.
     */
    public static synchronized ABCSdkManager getInstance() {
        if (instance == null) {
            instance = new ABCSdkManager();
        }
        return instance;
    }

    /**
     * Call when the game exits so that a later start begins from an uninitialised SDK; the cancel
     * step does nothing when SdkLoginManager holds no pending task.
     */
    public void onGameQuit(Context context) {
        //1. 取消初始化任务
        SdkLoginManager.getInstance().cancel();
        //2. 重置登录流程
        LoginFlow.reset();
        //3. 隐藏悬浮球
        hideDragonController(context);
        //4. 清除初始化参数
        FeatureFlags.initialized = false;
        // With the initialized flag cleared, the cached URLs, device info and real-name switch are
        // dropped too, so the next initialisation does not read values left over from this
        // session.
        SdkPreferences.clearUrlCache(context);
        DeviceInfo.clear(context);
        RealNameSwitch.reset(context);
    }

    public boolean isOpenYYVoice(Context context) {
        // Reads the yayaSwitch flag from the THIRDSWITCH preference store, the same store whose
        // aipaiSwitch flag SdkLoginManager checks after a successful login.
        return SpUtil.getBoolean(context, "THIRDSWITCH", "yayaSwitch");
    }

    public void onResume(Activity context) {
        // TeaAgent is configured in SdkLoginManager only when all TEA_* metadata is present; this
        // forward runs either way, so each onResume should be paired with onPause from the same
        // Activity.
        TeaAgent.onResume(context);
    }

    public void onPause(Activity context) {
        TeaAgent.onPause(context);
    }

    /**
     * 告诉SDK，玩家已经选择某游戏角色进入游戏。
     *
     * @param context    SDK调用方的Context
     * @param serverId   游戏中大区、服务器的唯一标识
     * @param serverName 游戏中服务器的名称
     * @param roleId     玩家所选服务器中创建的角色唯一标识
     * @param roleName   玩家所选服务器中创建的角色名称
     * @param roleLevel  玩家角色等级
     */
    public void recordUserRole(Context context, String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        // All role fields pass through unchanged; roleLevel is a String, so no number conversion
        // or range check happens here.
        RecordHelper.recordUserRole(context, serverId, serverName, roleId, roleName, roleLevel);
    }

    /**
     * 告诉SDK，玩家已经进入游戏。
     *
     * @param context SDK调用方的Context
     */
    public void recordValidUser(Context context) {
        RecordHelper.recordValidUser(context);
    }

    /**
     * 游戏中启动用户管理中心界面。
     *
     * @param activity SDK调用方的Context
     */
    public void openUserManagementCenter(Context activity) {
        // The thread id is logged so calls made from game threads other than the UI thread can be
        // told apart in the log.
        LogUtil.log("openUserManagementCenter() called in thread [" + Thread.currentThread().getId() + "]");
        ManagementCenterActivity.launch(activity);
    }

    /**************************
     * 浮动按钮从此起*
     ***************************/
    /**
     * 弹出浮动球
     */
    public void showDragonController(Context context, int x, int y) {

        // The thread id is logged to show which thread asked for the button.
        LogUtil.log("showDragonController() called in thread [" + Thread.currentThread().getId() + "]");

        // An Activity is swapped for the base context it wraps before
        // DragonControllerView.getInstance is called; hideDragonController resolves its context
        // the same way, so show and hide reach getInstance with the same kind of context.
        if (context instanceof Activity) {
            context = ((Activity) context).getBaseContext();//返回Activity上下文的上下文对象。
            LogUtil.log("showDragonController() called by Activity");
        } else {
            LogUtil.log("showDragonController() called by Context");
        }
        // x and y go to show unchanged; this overload does not touch the shake flag, so the value
        // last set by the four-argument overload stays in effect.
        DragonControllerView.getInstance(context).show(x, y);
    }

    /**
     * 隐藏浮动球
     */
    public void hideDragonController(Context context) {

        LogUtil.log("hideDragonController() called in thread [" + Thread.currentThread().getId() + "]");

        // Same context conversion as in showDragonController, so a hide issued from an Activity
        // matches a show issued from that Activity.
        if (context instanceof Activity) {
            context = ((Activity) context).getBaseContext();
            LogUtil.log("hideDragonController() called by Activity");
        } else {
            LogUtil.log("hideDragonController() called by Context");
        }
        // Called from onGameQuit as well, so the button is removed whenever the game quits.
        DragonControllerView.getInstance(context).hide();
    }

    public void showDragonController(Context context, int x, int y, boolean isConfigStart) {

        LogUtil.log("showDragonController() called in thread [" + Thread.currentThread().getId() + "]");

        if (context instanceof Activity) {
            context = ((Activity) context).getBaseContext();//返回ACTIVITY上下文的上下文对象。
            LogUtil.log("showDragonController() called by Activity");
        } else {
            LogUtil.log("showDragonController() called by Context");
        }
        // The shake flag is set from isConfigStart before show runs; apart from that the method
        // matches the three-argument overload.
        DragonControllerView.setIsshake(isConfigStart);
        DragonControllerView.getInstance(context).show(x, y);
    }

    /**************************
     * 浮动按钮到此结束*
     ***************************/


    /**************************
     * 支付接口到此开始*
     ***************************/
    public void pay(Context activity, String orderID, String productName, String productID, String productDesc, int fee, String roleName, String serverID, int orientation, ABCPayListener listener) {
        // Fills in the longer overload's extra arguments: an empty productPic and 0 for
        // virtualFee.
        PayActivity.start(activity, orderID, productName, productID, productDesc, "", fee, roleName, serverID, orientation, 0, listener);
    }

    public void pay(Context activity, String orderID, String productName, String productID, String productDesc, String productPic, int fee, String roleName, String serverID, int orientation,int virtualFee,ABCPayListener listener) {
        // Every argument passes straight through, including productPic and virtualFee.
        PayActivity.start(activity, orderID, productName, productID, productDesc, productPic, fee, roleName, serverID, orientation,virtualFee, listener);
    }

    /**
     * 单机游戏调用的支付接口
     *
     * @param curActivity 当前activity
     * @param orderID     订单号
     * @param productName 商品名称
     * @param productId   商品id
     * @param productDesc 商品描述
     * @param productPic  贴图地址
     * @param fee         支付金额
     * @param user        用户名
     * @param serverID    服务器ID
     * @param payType     支付类型
     * @param listener    支付结果回调
     */
    public void singleGamePay(Activity curActivity, String orderID, String productName, String productId, String productDesc,
                              String productPic, int fee, String user, String serverID, int payType, ABCPayListener listener) {
        // Unlike the other pay methods this goes through LoginController rather than PayActivity,
        // with 0 fixed for the argument after payType.
        LoginController.getInstance().pay(curActivity, orderID, productName, productId, productDesc, productPic,
                fee, user, serverID, payType, 0, listener);
    }

    /**
     * 不依赖活动的支付界面
     *
     * @param context     调用方Context
     * @param orderID     订单号
     * @param productName 商品名称
     * @param productId   商品id
     * @param productDesc 商品描述
     * @param productPic  贴图
     * @param mark        标记
     * @param fee         支付金额
     * @param user        用户名
     * @param serverID    服务器ID
     * @param payType     支付类型
     * @param currency    未使用，始终传0
     * @param listener    支付结果回调
     */
    public void noLunchPay(Context context, String orderID, String productName, String productId, String productDesc,
                           String productPic, String mark, int fee, String user, String serverID, int payType, int currency, ABCPayListener listener) {
        // This PayActivity.start overload takes mark between productPic and fee; the trailing
        // argument is fixed at 0 whatever currency holds.
        PayActivity.start(context, orderID, productName, productId, productDesc, productPic, mark, fee, user, serverID, payType, 0, listener);
    }

    /**************************
     * 支付接口到此结束*
     ***************************/


    /**
     * 单机游戏切换登陆账号
     */
    public void singleGameSwitchLoginAccount(Activity activity, ILoginCallback callback) {
        // A null activity or callback makes the call return without doing anything, and no
        // callback is invoked, so the game gets no result at all.
        if (activity != null && callback != null) {
            LoginController.getInstance().switchAccount(activity, callback);
        }
    }

    /**
     * 单机游戏退出结果
     */
    public void singleGameQuit(Activity activity, IABCGameQuitCallBack listener) {
        // Same null rule: with a null activity or listener the quit flow never starts and the
        // listener is never called.
        if (activity != null && listener != null) {
            LoginController.getInstance().quitGame(activity, listener);
        }
    }


    /**
     * 单机游戏启动登陆流程。
     *
     * @param activity
     * @param callback
     */
    public void singleGameLunchLogin(Activity activity, ILoginCallback callback) {
        if (activity != null && callback != null) {
            // false goes to the three-argument launchLogin; the overload below passes the caller's
            // view and isVertical instead.
            LoginController.getInstance().launchLogin(activity, false, callback);
        }
    }

    /**
     * 支持竖屏的接口。
     *
     * @param activity
     * @param callback
     * @param isVertical 选择是否支持竖屏。
     */
    public void singleGameLunchLogin(Activity activity, View view, boolean isVertical, ILoginCallback callback) {
        if (activity != null && callback != null) {
            // Same null rule as the overload above; the view argument is not checked for null
            // here.
            LoginController.getInstance().launchLogin(activity, view, isVertical, callback);
        }
    }

    /**
     * 切换登录账号
     *
     * @param activity    游戏activity
     * @param isVerticalScreen 竖屏 true  横屏 false
     * @param callback        回调接口
     * @param translucentTheme 是否半透明主题
     */
    public void switchLoginAccount(Activity activity, boolean isVerticalScreen,
                                   ILoginCallback callback, boolean translucentTheme) {
        if (activity != null && callback != null) {
            // RealNameSwitch is disabled before the flow starts; the third startLoginFlow argument
            // is true in both switchLoginAccount overloads and false in both launchLoginActivity
            // overloads.
            RealNameSwitch.setEnabled(activity, false);
            LoginActivity.startLoginFlow(activity, isVerticalScreen, true, callback,
                    translucentTheme);
        }
    }

    /**
     * 切换登录账号
     *
     * @param activity 游戏activity
     * @param callback 回调接口
     * @param translucentTheme 是否半透明主题
     */
    public void switchLoginAccount(Activity activity, ILoginCallback callback, boolean translucentTheme) {
        if (activity != null && callback != null) {
            RealNameSwitch.setEnabled(activity, false);
            // Same as the overload above with isVerticalScreen fixed to false, which the docs
            // above map to landscape.
            LoginActivity.startLoginFlow(activity, false, true, callback,
                    translucentTheme);
        }
    }

    /**
     * 切换到手机号登录
     *
     * @param translucentTheme 是否半透明主题
     */
    public void switchPhoneModelLogin(Activity activity, ILoginCallback callback, boolean translucentTheme) {
        if (activity != null && callback != null) {
            RealNameSwitch.setEnabled(activity, false);
            // startLogin's second argument is true here and false in lauchPhoneModelLogin; this
            // method also disables RealNameSwitch first, which lauchPhoneModelLogin does not.
            LoginActivity.startLogin(activity, true, callback, translucentTheme);
        }
    }

    /**
     * 启动登录面
     *
     * @param activity    游戏activity
     * @param isVerticalScreen 竖屏 true  横屏 false
     * @param callback        回调接口
     * @param translucentTheme 是否半透明主题
     */
    public void launchLoginActivity(Activity activity,
                                    boolean isVerticalScreen, ILoginCallback callback,
                                    boolean translucentTheme) {
        if (activity != null && callback != null) {
            // Unlike the three-argument overload, this one leaves RealNameSwitch unchanged.
            LoginActivity.startLoginFlow(activity, isVerticalScreen, false,
                    callback, translucentTheme);
        }
    }

    /**
     * 启动登录面
     *
     * @param activity    游戏activity
     * @param callback    回调接口
     * @param translucentTheme 是否半透明主题
     */
    public void launchLoginActivity(Activity activity, ILoginCallback callback,
                                    boolean translucentTheme) {
        if (activity != null && callback != null) {
            RealNameSwitch.setEnabled(activity, false);

            // Orientation is fixed to landscape (false) and the third argument is false, as in the
            // four-argument overload.
            LoginActivity.startLoginFlow(activity, false, false, callback,
                    translucentTheme);
        }
    }

    /**
     * 启动手机号登录
     *
     * @param translucentTheme 是否半透明主题
     */
    public void lauchPhoneModelLogin(Activity activity, ILoginCallback callback,
                                     boolean translucentTheme) {
        if (activity != null && callback != null) {
            // RealNameSwitch is left unchanged here, unlike switchPhoneModelLogin.
            LoginActivity.startLogin(activity, false, callback, translucentTheme);
        }
    }

    /**
     * 启动绑定手机号界面
     *
     * @param context  调用方Context实例
     * @param callback 绑定手机的回调
     */
    public void launchBindPhoneView(Context context, IBindPhoneCallback callback) {
        LogUtil.log("lauchBindPhoneView() called in thread [" + Thread.currentThread().getId() + "]");
        // Opens ManagementCenterActivity in bind mode and hands the callback to it; no null checks
        // are made on context or callback.
        ManagementCenterActivity.launchForBind(context, callback);
    }



    /**
     * 打开客服界面，地址以http开头时以网页方式打开
     */
    public void openServicer(Activity activity) {
        // The stored service URL is trimmed before testing, so a value made only of spaces counts
        // as empty and nothing is opened.
        String url = SdkPreferences.getServiceUrl(activity).trim();
        if (url == null || url.equals("")) {
            return;
        }

        Intent intent = new Intent(activity, ManagementCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The web page for an address starting with "http" (which includes "https"), and the
        // built-in page for anything else.
        if (url != null && !url.equals("") && url.startsWith("http")) {
            intent.putExtra(ManagementCenterActivity.extraViewId, ManagementCenterActivity.viewCustomerServiceWeb);
        } else {
            intent.putExtra(ManagementCenterActivity.extraViewId, ManagementCenterActivity.viewCustomerService);
        }
        // The activity is started from the caller's Activity, and extraViewId tells
        // ManagementCenterActivity which of the two customer-service views to show.
        activity.startActivity(intent);
    }

    /**
     * 打开代充界面
     * @param activity
     * @param o_id
     * @param p_name
     * @param p_id
     * @param p_desc
     * @param fee
     * @param user
     */
    public void showPayCare(Activity activity, String o_id, String p_name, String p_id, String p_desc, int fee, final String user){
        // The order fields are forwarded to PayCareActivity; no listener is taken, so the caller
        // gets no payment result from this method.
        PayCareActivity.start(activity,o_id,p_name,p_id,p_desc,fee,user);
    }

}
