/*
 * Runs the SDK's login user interface: static entry points store the callback and mode flags in
 * static fields, then either show a quick-login dialog over the caller when saved credentials pass
 * validation, or start this activity. The activity first shows a startup screen that loads server
 * configuration, unless auto login is disabled, and then shows login screens kept on a stack of
 * BaseView objects inside one scroll view. Pushing a view displays it, and back pops it; popping
 * the last view quits. A finished login goes through notifyLoginSucceeded, which may show an
 * activation dialog or a real-name view before notifyLoginSuccess reports code 0 and finishes.
 * Because the callback and flags are static, launchLogin must run before an instance is created
 * for those values to apply.
 */
package com.abc.sdk.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.ILoginCallback;
import com.abc.sdk.LoginResult;
import com.abc.sdk.SdkLoginManager;
import com.abc.sdk.common.config.FeatureFlags;
import com.abc.sdk.common.util.ClickGuard;
import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.StringUtils;
import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.DeviceInfo;
import com.abc.sdk.common.entity.InitInfo;
import com.abc.sdk.common.entity.LoginResultParcelable;
import com.abc.sdk.common.entity.RealNameSwitch;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.common.views.WarningDialog;
import com.abc.sdk.login.api.AccountCache;
import com.abc.sdk.login.api.AccountStore;
import com.abc.sdk.login.api.InputValidator;
import com.abc.sdk.login.api.LoginFlow;
import com.abc.sdk.login.views.ActivateDialog;
import com.abc.sdk.login.views.AutoLoginView;
import com.abc.sdk.login.views.FindPasswordView;
import com.abc.sdk.login.views.LoginView;
import com.abc.sdk.login.views.MLoginCommonView;
import com.abc.sdk.login.views.MLoginSafeView;
import com.abc.sdk.login.views.RealNameView;
import com.abc.sdk.login.views.RegisterView;
import com.abc.sdk.pay.common.views.TipDialog;
import com.abc.sdk.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Also serves as the click listener for the back and close icons, the startup confirm button and
 * the customer service text. It tells them apart by comparing view ids looked up by resource name
 * at runtime.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 直接进行实名制认证
     */
    private static final String OPEN_TYPE_KEY = "OPEN_TYPE";
    /**
     * Value of the OPEN_TYPE_KEY extra that makes onCreate open the real-name view directly
     * instead of the startup flow. An intent without the extra reads as 0 and takes the normal
     * path.
     */
    private static final int OPEN_TYPE_REAL_NAME = 1000;
    /**
     * Extra key for the LoginResultParcelable carried when the real-name view must be opened in a
     * fresh instance of this activity.
     */
    private static final String REAL_NAME_RESULT_KEY = "REAL_NAME_LOGIN_RESULT";

    /**
     * 登录回调
     */
    private static ILoginCallback loginCallback = null;
    /**
     * Only assigned in initTitleBar, which hides it each time, so showTitleBar checks for null
     * before use.
     */
    private LinearLayout titleBar;
    private TextView titleDescView;// 标题描述,可以单独显示,也可以跟步骤字样一起显示
    private LinearLayout titleStepsLayout;// 如果要显示步骤,步骤按钮是包含在此Layout里面的,而且标题描述也在此Layout里面
    private Button step1Button;
    private Button step2Button;
    /**
     * Static copy of launchLogin's bAutoLoginDialogCancelable. When it is true, continueStart
     * skips the startup screen and notifyQuit leaves FeatureFlags.loginSucceeded unchanged.
     */
    public static boolean autoLoginDisabled = false; // 自动登录和启动页面所用到的标志位

    /**
     * Value of launchLogin's autoLogin argument. It is passed to SdkLoginManager.login and reused
     * when a cancelled activation relaunches the login.
     */
    private static boolean showAutoLogin = false;

    ImageView backImage;
    ImageView closeImage;

    /**
     * Base context assigned in onCreate and used for every resource lookup. It is null before
     * onCreate runs.
     */
    Context context = null;
    /**
     * 界面栈
     */
    private Stack<BaseView> viewStack = new Stack<BaseView>();
    /**
     * 布局属性
     */
    private FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    /**
     * Created from the base context in onCreate; inflates rootView and the waiting dialog layout.
     */
    private LayoutInflater layoutInflater;// 加载器
    /**
     * Inflated once in onCreate but only set as content by initTitleBar. updateContent repaints
     * its background for each view shown.
     */
    private View rootView;
    /**
     * 中心滚动view
     */
    private ScrollView contentScrollView = null;
    /**
     * 等待框
     */
    private Dialog waitingDialog = null;

    // 启动界面
    private TextView displayText;
    private TextView hotlineText;
    private TextView qqTextView;
    private Button confirmButton;
    /**
     * Stays null when the activity opens straight into the real-name view, since the startup
     * layout is never inflated; onBackPressed checks for that.
     */
    private ImageView rotateImage = null;
    /**
     * Built lazily by getRotateAnimation and reused on every retry of loadServerConfig.
     */
    private RotateAnimation rotateAnimation = null;
    /**
     * Static so the anonymous listener and onBackPressed can both reach it. Back presses are
     * ignored while it is showing.
     */
    private static ActivateDialog activateDialog = null;
    /**
     * Empty until initStartView fills it from InitInfo or manifest meta-data.
     */
    String hotline = "";
    /**
     * Filled in initStartView and then saved to shared preferences.
     */
    String weixinUrl = "";
    // 仅用于获取配置文件
    PackageManager packageManager;
    private static final String THEME_KEY = "THEME";
    /**
     * Chooses MLoginSafeView over LoginView in showLoginView. It is set by launchLogin and reused
     * on relaunch after a cancelled activation.
     */
    private static boolean safeLoginMode = false;

    /**
     * Read from the THEME_KEY extra in initStart. updateContent uses it to pick a translucent
     * background.
     */
    private static boolean translucentTheme = false; // 是否是半透明主题
    private MLoginSafeView safeLoginView = null;
    private MLoginCommonView commonLoginView = null;
    private LoginView loginView;
    private AccountInfo localAccountInfo;
    /**
     * Notice dialog shown after config loads; its button listener cancels it and clears this
     * field.
     */
    private TipDialog accountDialog = null;

    /**
     * 当通知登录成功时
     *
     * @param activity
     */
    public static void notifyLoginSuccess(final Activity activity,
                                          int antiAddiction, LoginResult result) {
        // Set before the callback so the receiver sees the anti-addiction value.
        result.antiAddiction = antiAddiction;
        if (loginCallback != null) {
            // The success flag is raised only when a callback exists to receive the result.
            FeatureFlags.loginSucceeded = true; // 标记已经登录成功
            loginCallback.callback(0, "SUCCEEDED", result);
        } else {
            LogUtil.log("logincallback is null");
        }

        // 关闭LoginActivity
        if (activity != null && activity instanceof LoginActivity) {
            LogUtil.log("succesFinish LoginActivity Finished");
            activity.finish();
        }
    }

    private static void startAutoLogin(Activity activity, int accountType,
                                       String account, String pass, boolean bAutoLoginDialogCancelable,
                                       ILoginCallback loginCallback, boolean translucentTheme,
                                       boolean safeLoginMode) {
        // The dialog is shown only when the caller's decor view exists; otherwise it is built and
        // dropped.
        View contentView = activity.getWindow().getDecorView();
        // 已保存登录
        Dialog dialog = new Dialog(activity, ResUtil.getStyleId(activity,
                "abc_quick_login_dialog"));
        dialog.setCanceledOnTouchOutside(false);
        // The view gets the dialog, the credentials and the callback so it can run the login and
        // close the dialog itself.
        AutoLoginView autoLoginView = new AutoLoginView(activity, accountType,
                dialog, account, pass, bAutoLoginDialogCancelable,
                loginCallback, translucentTheme, safeLoginMode);
        autoLoginView.setFocusable(true);
        autoLoginView.setFocusableInTouchMode(true);

        if (null != contentView) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(autoLoginView);
            Window window = dialog.getWindow();
            // Removes decor padding so the MATCH_PARENT width reaches both screen edges with the
            // window pinned at the top.
            window.getDecorView().setPadding(0, 0, 0, 0); // 此处可以设置dialog显示的位置
            android.view.WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.TOP);
            lp.x = 0;
            lp.y = 0;
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            // Alpha 0.7 makes the whole dialog window 70% opaque over the caller.
            lp.alpha = 0.7f;
            window.setAttributes(lp);
            dialog.show();
        }
    }

    /**
     * 登录成功
     */
    public static void notifyLoginSucceeded(final Activity activity, final LoginResult result,
                                            int activateFlag, final int antiAddiction) {
        // A null activity drops the result, and the callback is never called.
        if (null == activity) {
            return;
        }
        // Loaded from the activity on every call, so the choice below reflects the current stored
        // verification state and mode.
        final RealNameSwitch realNameSwitch = new RealNameSwitch();
        realNameSwitch.load(activity);

        // A flag of 1 shows the activation dialog first; any other value goes straight to the
        // real-name decision.
        if (1 == activateFlag) {
            LogUtil.log("notifyLoginSucceeded ActivateDialog");
            activateDialog = new ActivateDialog(activity,
                    new ActivateDialog.ActivateListener() {

                        @Override
                        public void onResult(
                                ActivateDialog.ActivateResult activateResult, String message) {
                            // ACTIVATE_CANCEL dismisses the dialog, relaunches login when the
                            // caller is not this activity, then falls through to default to toast
                            // the message. ACTIVATE_SUCCESS applies the real-name decision
                            // instead.
                            switch (activateResult) {
                                case ACTIVATE_CANCEL:
                                    if (null != activateDialog) {
                                        activateDialog.dismiss();
                                    }
                                    if (!(activity instanceof LoginActivity)) {
                                        // Relaunch with bAutoLoginDialogCancelable true and
                                        // needCheckStartup false. This skips the quick-login
                                        // dialog and, through autoLoginDisabled, also skips the
                                        // startup screen, so the plain login view opens.
                                        LoginActivity.launchLogin(activity, showAutoLogin, true,
                                                loginCallback, false, translucentTheme, safeLoginMode);
                                    }
                                    // 继续显示提示信息
                                default:
                                    showToast(activity, message);
                                    break;
                                case ACTIVATE_SUCCESS:
                                    if (null != activateDialog) {
                                        activateDialog.dismiss();
                                    }
                                    // Order after activation: verified reports success; MUST
                                    // forces the real-name view; NOT_MUST asks with a
                                    // WarningDialog (SUCCESS opens real-name, anything else
                                    // reports success); any other mode reports success.
                                    if (realNameSwitch.isVerified(activity)) {
                                        notifyLoginSuccess(activity, antiAddiction, result);
                                    } else if (RealNameSwitch.Mode.MUST == realNameSwitch.getMode()) {
                                        showRealNameView(activity, result);
                                    } else if (RealNameSwitch.Mode.NOT_MUST == realNameSwitch.getMode()) {
                                        new WarningDialog(activity, new WarningDialog.Callback() {
                                            @Override
                                            public void onResult(WarningDialog.ResultType type, String message) {
                                                if (WarningDialog.ResultType.SUCCESS == type) {
                                                    showRealNameView(activity, result);
                                                } else {
                                                    notifyLoginSuccess(activity, antiAddiction, result);
                                                }
                                            }
                                        }).show();
                                    } else {
                                        notifyLoginSuccess(activity, antiAddiction, result);
                                    }
                                    break;
                            }
                        }
                    });
            activateDialog.show();
        } else {
            LogUtil.log("notifyLoginSucceeded");
            // Unlike the activation branch, the bind-mobile tips flag is checked before NOT_MUST,
            // and NOT_MUST opens the real-name view without asking. For example, with mode
            // NOT_MUST and tips false, the real-name view opens directly.
            if (realNameSwitch.isVerified(activity)) {
                notifyLoginSuccess(activity, antiAddiction, result);
            } else if (RealNameSwitch.Mode.MUST == realNameSwitch.getMode()) {
                // 必须要通过实名认证
                showRealNameView(activity, result);
            } else if (SdkPreferences.isBindMobileTips(activity)) {
                new WarningDialog(activity, new WarningDialog.Callback() {
                    @Override
                    public void onResult(WarningDialog.ResultType type, String message) {
                        if (WarningDialog.ResultType.SUCCESS == type) {
                            showRealNameView(activity, result);
                        } else {
                            notifyLoginSuccess(activity, antiAddiction, result);
                        }
                    }
                }).show();
            } else if (RealNameSwitch.Mode.NOT_MUST == realNameSwitch.getMode()) {
                showRealNameView(activity, result);
            } else {
                notifyLoginSuccess(activity, antiAddiction, result);
            }
        }
    }

    @SuppressLint("NewApi")
    public static void showToast(final Activity activity, final String msg) {
        // Null or blank messages are ignored, so a cancel with an empty message shows nothing.
        if (null == activity || null == msg || msg.trim().isEmpty()) {
            return;
        }
        // Posted to the UI thread so it can be called from background callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * 以安全登录模式启动登录
     */
    public static synchronized void startLogin(Activity activity, boolean cancelalbe,
                                               ILoginCallback callback, boolean translucentTheme) {
        // Entry point for safe mode with autoLogin false; ClickGuard decides whether the
        // quick-login startup check runs.
        launchLogin(activity, false, cancelalbe, callback, ClickGuard.shouldCheckStartup(activity), translucentTheme, true);
    }

    /**
     * 以普通登录模式启动登录
     */
    public static synchronized void startLoginFlow(Activity activity,
                                                   boolean autoLogin, boolean dialogCancelable,
                                                   ILoginCallback logincallback, boolean translucentTheme) {
        // Same as startLogin but in normal mode, and the caller controls autoLogin.
        launchLogin(activity, autoLogin, dialogCancelable, logincallback,
                ClickGuard.shouldCheckStartup(activity), translucentTheme, false);
    }


    public static synchronized void launchLogin(Activity activity,
                                                boolean autoLogin, boolean bAutoLoginDialogCancelable,
                                                ILoginCallback logincallback, boolean needCheckStartup, boolean translucentTheme,
                                                boolean safeLoginMode) {
        // Without an activity or callback, nothing happens and the static state keeps its earlier
        // values.
        if ((null == activity) || (null == logincallback)) {
            return;
        }
        // Records how many saved accounts exist at launch time.
        SdkPreferences.appState = AccountStore.getInstance(activity).getAccounts().size();
        // Set before any branch, so quick login and the activity both report to this callback.
        LoginActivity.loginCallback = logincallback;

        LoginActivity.autoLoginDisabled = bAutoLoginDialogCancelable;

        LoginActivity.showAutoLogin = autoLogin;

        LoginActivity.safeLoginMode = safeLoginMode;

        // 清空操作
        SdkPreferences.setBindMobileTips(activity, false);
        // 需要检查是否打开启动界面
        if ((!bAutoLoginDialogCancelable) && needCheckStartup && NetworkUtil.isConnected(activity.getBaseContext())) {
            int type = SdkPreferences.getLastLoginType(activity);
            // Phone login needs both the saved phone number and the saved verification code to
            // validate.
            if (LoginFlow.TYPE_PHONE == type) {
                String code = SdkPreferences.getPhoneVerCode(activity);
                String phoneNum = SdkPreferences.getLoginPhone(activity);
                if (InputValidator.VALID.equals(InputValidator.checkPhone(phoneNum, activity))
                        && InputValidator.VALID.equals(InputValidator
                        .checkVerifyCode(code, activity))) {
                    startAutoLogin(activity, LoginFlow.TYPE_PHONE, phoneNum,
                            code, autoLogin, logincallback, translucentTheme, safeLoginMode);
                    return;
                }
            } else if (LoginFlow.TYPE_ACCOUNT == type) {
                // With no cached account, null name and password reach the validators, so quick
                // login is skipped unless they accept null.
                AccountInfo account = AccountCache
                        .getLastAccount(activity);
                String uname = null;
                String pass = null;
                if (null != account) {
                    uname = account.username;
                    pass = account.password;
                }
                if (InputValidator.VALID.equals(InputValidator
                        .checkUserName(uname, activity))
                        && InputValidator.VALID.equals(InputValidator
                        .checkPassword(pass, activity))) {
                    // 有序列号或account和密码登录 走正常的自动登录流程
                    startAutoLogin(activity, LoginFlow.TYPE_ACCOUNT, uname,
                            pass, autoLogin, logincallback, translucentTheme, safeLoginMode);
                    return;
                }
            } else {
                // Any other type is treated as a third-party login keyed by its saved id, with an
                // empty password.
                String thirdUserId = SdkPreferences
                        .getLastLoginThirdId(activity);
                if (!TextUtils.isEmpty(thirdUserId)) {
                    startAutoLogin(activity, type, thirdUserId, "",
                            autoLogin, logincallback, translucentTheme, safeLoginMode);
                    return;
                }
            }
        }

        Intent intent = new Intent(activity, LoginActivity.class);
        // initStart reads this extra to restore the theme in the new instance.
        intent.putExtra(THEME_KEY, translucentTheme);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 权限
     */
    private boolean addPermissionIfMissing(List<String> permissionsList,
                                           String permission) {
        // Adds the permission when it is not granted. It returns false only when it is missing and
        // no rationale should be shown; a missing permission that needs a rationale, or a granted
        // one, returns true.
        if (ContextCompat.checkSelfPermission(this, permission)!=PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission))
                return false;
        }
        return true;
    }
    /**
     * 显示实名认证界面
     */
    private static void showRealNameView(final Activity activity, final LoginResult result) {
        // Null activity: the result is dropped.
        if (null == activity) {
            return;
        }
        LogUtil.log("doRealNameView");

        // Inside this activity the view is pushed onto the existing stack. From anywhere else a
        // new instance is started with OPEN_TYPE_REAL_NAME and the result as a parcelable.
        if (activity instanceof LoginActivity) {
            final RealNameSwitch theRealNameSwitch = new RealNameSwitch();
            theRealNameSwitch.load(activity);
            // With mode NOT_NEED and the tips flag set, the switch is marked verified before the
            // view is built from it.
            if ((RealNameSwitch.Mode.NOT_NEED == theRealNameSwitch.getMode())
                    && (SdkPreferences.isBindMobileTips(activity))) {
                theRealNameSwitch.markVerified(activity);
            }

            RealNameView realNameView = new RealNameView((LoginActivity) activity, theRealNameSwitch,
                    new RealNameView.RealNameCallback() {
                        @Override
                        public void onResult(boolean isSuccess, int antiAddiction) {
                            if (isSuccess) {
                                // Only a successful check reports login; a failure leaves the
                                // real-name view open.
                                notifyLoginSuccess(activity, antiAddiction, result);
                            }
                        }
                    }
            );

            ((LoginActivity) activity).pushViewToStack(realNameView);
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(OPEN_TYPE_KEY, OPEN_TYPE_REAL_NAME);
            LoginResultParcelable param =
                    new LoginResultParcelable(result);
            intent.putExtra(REAL_NAME_RESULT_KEY, param);
            activity.startActivity(intent);
        }
    }

    private void showRealNameFromIntent() {
        // Builds the title bar and login view first, so back from the real-name view returns to
        // the login screen and the content area exists.
        showLoginView();

        final RealNameSwitch theRealNameSwitch = new RealNameSwitch();
        theRealNameSwitch.load(this);
        // Same NOT_NEED and tips rule as in showRealNameView, applied to this instance.
        if ((RealNameSwitch.Mode.NOT_NEED == theRealNameSwitch.getMode())
                && (SdkPreferences.isBindMobileTips(this.getBaseContext()))) {
            theRealNameSwitch.markVerified(this.getBaseContext());
        }

        final Activity activity = this;
        Intent intent = getIntent();
        // Read from the launching intent; it is passed where a LoginResult is expected.
        final LoginResultParcelable loginResultParcelable =
                intent.getParcelableExtra(REAL_NAME_RESULT_KEY);

        RealNameView realNameView = new RealNameView(this, theRealNameSwitch, new RealNameView.RealNameCallback() {
            @Override
            public void onResult(boolean isSuccess, int antiAddiction) {
                if (isSuccess) {
                    notifyLoginSuccess(activity, antiAddiction, loginResultParcelable);
                }
            }
        });

        this.pushViewToStack(realNameView);
    }

    /**
     * 开始创建
     */
    private void initStart() {
        Intent intent = this.getIntent();
        // Overwrites the static theme flag, defaulting to false when the extra is absent.
        translucentTheme = intent.getBooleanExtra(THEME_KEY, false);
        // On API 23 and above, continueStart runs here only if nothing had to be requested;
        // otherwise onRequestPermissionsResult calls it.
        if (Build.VERSION.SDK_INT >= 23) {
            // marshmallow
            if (requestPermissions()) {
                continueStart();
            }
        } else {
            // ICS until LMP
            continueStart();
        }
    }

    private void continueStart() {
        if (autoLoginDisabled) {
            // 禁止自动登录时,不用加载启动页面
            showLoginView();
        } else {
            // Device info is collected before the startup screen and config load.
            DeviceInfo.collect(context); // 获取设备信息
            initStartView();
            // 加载各项启动配置信息
            loadServerConfig();
        }
    }

    /**
     * 初始化启动页面
     */
    private void initStartView() {
        // The startup layout is shown first; showLoginView later replaces it with rootView.
        setContentView(ResUtil.getLayoutId(context, "abc_start_view"));

        /**
         * 文本内容初始化
         */
        displayText = (TextView) findViewById(ResUtil.getId(context,
                "abc_start_display_tv"));
        hotlineText = (TextView) findViewById(ResUtil.getId(context,
                "abc_start_hotline_tv"));
        qqTextView = (TextView) findViewById(ResUtil.getId(context,
                "abc_start_qq_tv"));
        qqTextView.setOnClickListener(this);
        confirmButton = (Button) findViewById(ResUtil.getId(context,
                "abc_start_confirm_btn"));
        confirmButton.setOnClickListener(this);
        rotateImage = (ImageView) findViewById(ResUtil.getId(context,
                "abc_start_img_rotate"));

        packageManager = this.getPackageManager();
        // Server-supplied info; when it is missing or has no service phone, the SERVICES_PHONE
        // manifest meta-data is used instead.
        final InitInfo initInfo = ClickGuard.getInitInfo(getBaseContext());

        // hotline

        if (null == initInfo || null == initInfo.servicePhone
                || "".equals(initInfo.servicePhone)) {
            // Any exception here, including absent meta-data, is logged and hotline stays empty.
            try {
                ApplicationInfo appInfo = packageManager
                        .getApplicationInfo(this.getPackageName(),
                                PackageManager.GET_META_DATA);
                String temp = "";
                Bundle bundle = appInfo.metaData;
                if (null != bundle.get("SERVICES_PHONE")) {
                    temp = (bundle.get(
                            "SERVICES_PHONE").toString());
                }
                if (null != temp && !"".equals(temp)) {
                    // Every "x" in the abc_hotline template is replaced by the number, so the
                    // template must not contain other x characters.
                    hotline = MessageUtil.getString(getBaseContext(),
                            ResUtil.getStringId(context, "abc_hotline"))
                            .replace("x", temp);
                }
            } catch (Exception e) {
                LogUtil.log(e.getMessage());
            }
        } else {
            hotline = MessageUtil.getString(getBaseContext(),
                    ResUtil.getStringId(context, "abc_hotline")).replace("x",
                    initInfo.servicePhone);
        }
        // qq tv

        if (null == initInfo || null == initInfo.wxQrcodeUrl
                || "".equals(initInfo.wxQrcodeUrl)) {
            // Without a server URL, the abc_weixin_kefu_url string is used with "0" appended in
            // landscape or "1" in portrait. Other orientations get no suffix, and a blank string
            // leaves weixinUrl empty.
            try {
                String temp_two = MessageUtil
                        .getString(getBaseContext(),
                                ResUtil.getStringId(context,
                                        "abc_weixin_kefu_url")).trim();
                if (null != temp_two && !"".equals(temp_two)) {
                    weixinUrl = temp_two;
                    int direction = this.getResources().getConfiguration().orientation;
                    if (direction == Configuration.ORIENTATION_LANDSCAPE) {
                        weixinUrl += "0";
                    } else if (direction == Configuration.ORIENTATION_PORTRAIT) {
                        weixinUrl += "1";
                    }
                }
            } catch (Exception e) {
                LogUtil.log(e.getMessage());
            }
        } else {
            weixinUrl = initInfo.wxQrcodeUrl;
        }

        // 增加设置下划线

        if (null != weixinUrl && !"".equals(weixinUrl)) {
            // The service text is underlined only when there is a URL to open.
            qqTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        }
        // The URL is written even when empty, replacing any earlier value; commit writes
        // synchronously.
        SharedPreferences sharedPreferences = this
                .getSharedPreferences("csdkbaseinfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wxQRcodeUrl", weixinUrl);
        editor.commit();

        hotlineText.setText(hotline);

    }

    private RotateAnimation getRotateAnimation() {
        if (rotateAnimation == null) {
            // One full turn about the image's centre every 1500 ms, repeated forever (-1) at
            // constant speed.
            rotateAnimation = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1500L);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(-1);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        return rotateAnimation;
    }

    private void loadServerConfig() {
        // 界面处理
        confirmButton.setVisibility(View.GONE);
        displayText.setVisibility(View.GONE);
        rotateImage.setVisibility(View.VISIBLE);
        rotateImage.startAnimation(this.getRotateAnimation());

        // When offline, the error text and confirm button appear; pressing confirm calls this
        // method again to retry.
        if (!NetworkUtil.isConnected(this.getBaseContext())) {
            showToastMsg(MessageUtil.getString(getBaseContext(),
                    ResUtil.getStringId(context, "abc_no_netwrok_connected")));
            rotateImage.clearAnimation();
            rotateImage.setVisibility(View.GONE);
            displayText.setText(MessageUtil.getString(getBaseContext(), ResUtil
                    .getStringId(context, "abc_sdk_init_local_network_error")));
            displayText.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        } else {

            // On failure or cancellation, the callback shows the returned text and the confirm
            // button for retry. On success it swaps to the login view and may show a notice.
            SdkLoginManager.getInstance().login(this, false, showAutoLogin, new SdkLoginManager.InitCallback() {
                @Override
                public void onResult(boolean isSucceeded, String result, String title, String tip) {
                    rotateImage.clearAnimation();
                    rotateImage.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    displayText.setVisibility(View.VISIBLE);
                    // isCancelled is checked because onDestroy cancels the manager while a request
                    // may still be pending.
                    if (!isSucceeded || SdkLoginManager.getInstance().isCancelled()) {
                        if (null != result && !"".equals(result)) {
                            displayText.setText(result);
                        }
                        return;
                    }
                    showLoginView();

                    // A missing title or tip means there is no notice to show.
                    if (StringUtils.isEmpty(title)
                            || StringUtils.isEmpty(tip)) {
                        return;
                    }
                    String id = ClickGuard.getNoticeId(tip);
                    // 检测ID
                    if (!id.equals(SdkPreferences.getCouponNoticeId(LoginActivity.this)) ||
                            SdkPreferences.isCouponNoticeOpen(LoginActivity.this)) {
                        SdkPreferences.setCouponNoticeId(LoginActivity.this, id);


                        accountDialog = new TipDialog(
                                LoginActivity.this, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                accountDialog.cancel();
                                accountDialog = null;
                            }

                        }, title, StringUtils.format(tip));
                        accountDialog.show();
                    }
                }
            });
        }

    }

    /*
     * 用户登录相应处理初始化
     */
    private void initTitleBar() {
        // Replaces the current content with rootView; the findViewById calls below depend on this
        // running first.
        setContentView(rootView);
        titleBar = (LinearLayout) findViewById(ResUtil.getId(context,
                "abc_title_bar"));
        // The title bar and close icon start hidden; views reveal them through showTitleBar and
        // showTitileCloseButton.
        titleBar.setVisibility(View.GONE);

        backImage = (ImageView) findViewById(ResUtil.getId(context,
                "abc_back"));
        backImage.setOnClickListener(this);

        closeImage = (ImageView) findViewById(ResUtil.getId(
                getBaseContext(), "abc_title_close"));
        closeImage.setVisibility(View.GONE);
        closeImage.setOnClickListener(this);
        titleDescView = (TextView) findViewById(ResUtil.getId(context,
                "abc_title_desc"));
        titleStepsLayout = (LinearLayout) findViewById(ResUtil.getId(context,
                "abc_title_steps"));
        step1Button = (Button) findViewById(ResUtil.getId(context, "abc_step1"));
        step1Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The step buttons act only when the top view is a FindPasswordView or
                // RegisterView; other views ignore them.
                if (viewStack.peek() instanceof FindPasswordView) {
                    ((FindPasswordView) viewStack.peek()).goToPhoneStep();
                } else if (viewStack.peek() instanceof RegisterView) {
                    ((RegisterView) viewStack.peek()).goToPhoneStep();
                }
            }
        });
        step2Button = (Button) findViewById(ResUtil.getId(context, "abc_step2"));
        step2Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewStack.peek() instanceof FindPasswordView) {
                    ((FindPasswordView) viewStack.peek()).goToUsernameStep();
                } else if (viewStack.peek() instanceof RegisterView) {
                    ((RegisterView) viewStack.peek()).goToUsernameStep();
                }
            }
        });

        contentScrollView = (ScrollView) findViewById(ResUtil.getId(context,
                "abc_login_content"));
    }

    /**
     * 显示登录的view
     */
    private void showLoginView() {
        // 初始化titleBar
        initTitleBar();
        // Safe mode pushes the safe view and, when the last login was by account with a non-blank
        // saved username, pushes the common view on top of it. Back from the common view therefore
        // returns to the safe view.
        if (safeLoginMode) {
            safeLoginView = new MLoginSafeView(this, translucentTheme);
            pushViewToStack(safeLoginView);
            int lastType = SdkPreferences.getLastLoginType(this);
            localAccountInfo = AccountCache.getLastAccount(this);
            if ((LoginFlow.TYPE_ACCOUNT == lastType)
                    && (localAccountInfo != null)
                    && !localAccountInfo.username.trim().equals("")) {
                commonLoginView = new MLoginCommonView(this, translucentTheme);
                pushViewToStack(commonLoginView);
            }
        } else {
            // Normal mode shows a single LoginView, which refreshLoginView and onActivityResult
            // rely on.
            loginView = new LoginView(this, translucentTheme);
            pushViewToStack(loginView);
        }
    }

    // Android 6.0
    private boolean requestPermissions() {
        boolean ret = true;
        List<String> list = new ArrayList<>();
        List<String> permissionsList = new ArrayList<String>();
        // Each missing permission is collected so all are requested in one call.
        if (!addPermissionIfMissing(permissionsList,
                Manifest.permission.READ_PHONE_STATE)) {
            list.add("read phone");
        }

        if (!addPermissionIfMissing(permissionsList,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            list.add("Read Tcard");
        }

        // Requests with code 0 and returns false, so startup waits for onRequestPermissionsResult.
        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new
                    String[permissionsList.size()]), 0);
            ret = false;
        }

        return ret;

    }

    public void notifyQuit() {

        // When auto login is disabled, a quit leaves the loginSucceeded flag as it was.
        if (!LoginActivity.autoLoginDisabled) {// 未禁止自动登录时,重置登录成功标志
            FeatureFlags.loginSucceeded = false;

        }
        if (loginCallback != null) {
            // A quit is reported as code -2 with a null result.
            loginCallback.callback(-2, "USER_QUIT", null);
        } else {
            LogUtil.log("logincallback is null");
        }

        LogUtil.log("notifyLoginQuit LoginActivity Finished");
        finish();
    }

    /**
     * 打开客服中心
     */
    public void openManagementCenter(Activity activity) {

        // Nothing opens without a stored WeChat service URL.
        String wxQRcodeUrl = SdkPreferences.getWxQrcodeUrl(this);

        if (null == wxQRcodeUrl || wxQRcodeUrl.trim().equals("")) {
            return;
        }

        Intent intent = new Intent(activity, ManagementCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tells ManagementCenterActivity to show its WeChat service view.
        intent.putExtra(ManagementCenterActivity.extraViewId, ManagementCenterActivity.viewWeixinService);
        activity.startActivity(intent);
    }

    public void setDialogCancelable(boolean cancelble) {
    }

    /**
     * 设置标题描述,也可以用于设置步骤提示字样.
     *
     * @param visibility 表示是否需要显示
     * @param content    要显示的内容(传null表示不修改文字)
     */
    @Override
    public void setTitleDesc(int visibility, String content) {
        // Visibility is applied even when content is null, so text can be kept while it is shown
        // or hidden.
        titleDescView.setVisibility(visibility);
        if (null != content) {
            titleDescView.setText(content);
        }
    }

    /**
     * 设置第一步按钮文字内容.
     *
     * @param content
     */
    @Override
    public void setTitleStep1Content(String content) {
        step1Button.setText(content);
    }

    /**
     * 设置第二步按钮文字内容.
     *
     * @param content
     */
    @Override
    public void setTitleStep2Content(String content) {
        step2Button.setText(content);
    }

    /**
     * 刷新view,如果当前是登录view 则刷新之
     */
    public void refreshLoginView() {
        // Synchronised on this, like onBackPressed. The saved account reloads only when a
        // LoginView is on top.
        synchronized (this) {
            if (viewStack.size() > 0
                    && viewStack.peek() instanceof LoginView
                    && null != loginView) {
                loginView.reloadSavedAccount();
            }
        }
    }

    @Override
    public void cancelWaitingDialog() {
        // Dismisses only a showing dialog; the field is always cleared afterwards.
        if (null != waitingDialog && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        waitingDialog = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 11101 go to the login view's QQ login view when both exist;
        // other codes are ignored.
        if (requestCode == 11101) {

            if (null != loginView) {
                if (null != loginView.qqLoginView) {
                    loginView.qqLoginView.activityResult(requestCode, resultCode,
                            data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        synchronized (this) {

            // Back does nothing while the activation dialog is up.
            if ((null != activateDialog) && (activateDialog.isShowing())) {
                return;
            }

            // When the top view's canClose returns true, nothing is popped.
            if (viewStack.size() > 0 && viewStack.peek().canClose()) {
                return;
            }
            // Pops, then shows the new top. An empty stack stops the spinner and quits with code
            // -2. Example: in safe mode with the common view over the safe view, the first back
            // shows the safe view and the second quits.
            popViewFromStack();
            if (viewStack.size() > 0) {
                updateContent(viewStack.peek());
            } else {
                if (null != rotateImage) {
                    rotateImage.clearAnimation();
                }
                notifyQuit();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The back and close icons both hide the soft keyboard and then act as the back key.
        if (view.getId() == ResUtil.getId(context, "abc_back")
                || view.getId() == ResUtil.getId(context, "abc_title_close")) {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
            onBackPressed();
        } else if (view.getId() == ResUtil.getId(context,
                "abc_start_confirm_btn")) {
            // The confirm button retries loading the configuration.
            loadServerConfig();
        } else if (view.getId() == ResUtil.getId(context, "abc_start_qq_tv")) {
            openManagementCenter(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("oncreate() callled");
        // Window features must be requested before any setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        layoutInflater = LayoutInflater.from(getBaseContext());

        context = getBaseContext();
        // Inflated here but attached only when initTitleBar runs.
        rootView = layoutInflater.inflate(
                ResUtil.getLayoutId(context, "abc_login_activity"), null);

        // OPEN_TYPE_REAL_NAME opens straight into the real-name view; any other value runs the
        // startup flow.
        int type = getIntent().getIntExtra(OPEN_TYPE_KEY, 0);
        viewStack.clear();
        if (OPEN_TYPE_REAL_NAME == type) {
            showRealNameFromIntent();
        } else {
            initStart();
        }

    }

    @Override
    public void onDestroy() {
        // Cancels pending login manager work; the load callback checks isCancelled.
        SdkLoginManager.getInstance().cancel();
        super.onDestroy();
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Startup continues whatever the grant results are.
        continueStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 弹出
     */
    @Override
    public void popViewFromStack() {
        // Popping an empty stack is ignored. The content is not refreshed here; callers do that.
        if (viewStack.size() > 0) {
            viewStack.pop();
        }
    }

    @Override
    public void popViewFromStackWithUpdatedContent() {
        // Goes through onBackPressed so the same guards and quit handling apply.
        onBackPressed();
    }

    /**
     * 压入
     */
    @Override
    public void pushViewToStack(BaseView view) {
        // The pushed view becomes the visible content immediately.
        viewStack.push(view);
        updateContent(view);
    }

    @Override
    public void showBottomBar(boolean isShow) {
    }
    /**
     * 控制LOGO的显示
     */
    @Override
    public void showLogoBar(int visibility) {
    }
    @Override
    public void showMenuDeal(int visibility, int activeItem) {
    }

    @Override
    public void showMenuItems(int visibility, int activeItem) {
    }

    @Override
    public void showTitileCloseButton(boolean isShow) {
        // The close and back icons are mutually exclusive; showing one hides the other.
        if (true == isShow) {
            closeImage.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.GONE);
        } else {
            closeImage.setVisibility(View.GONE);
            backImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showTitleBar(boolean isShow) {
        if (isShow) {
            if (titleBar != null) {
                titleBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (titleBar != null) {
                titleBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示或隐藏标题步骤的指示. 如果要显示出来, 注意还应使用setTitleStep1Content和setTitleStep2Content显示出文字提示来.
     *
     * @param visibility 表示是否需要显示(若显示, 注意要用View.VISIBLE表示)
     * @param activeStep 当前激活的步骤(取值1或2)
     */
    @Override
    public void showTitleSteps(int visibility, int activeStep) {
        // Visibility is applied for any value, but selection changes only for steps 1 and 2.
        titleStepsLayout.setVisibility(visibility);
        if (activeStep == 1) {
            step1Button.setSelected(true);
            step2Button.setSelected(false);
        } else if (activeStep == 2) {
            step1Button.setSelected(false);
            step2Button.setSelected(true);
        }
    }

    @Override
    public void showToastMsg(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    @Override
    public void showWaitingDialog() {
        // Any earlier dialog is cleared first, so at most one waiting dialog exists.
        cancelWaitingDialog();

        View v = layoutInflater.inflate(
                ResUtil.getLayoutId(context, "abc_waiting_dialog"), null);
        LinearLayout layout = (LinearLayout) v.findViewById(ResUtil.getId(
                context, "abc_waiting_dialog_layout"));

        final ImageView img = (ImageView) v.findViewById(ResUtil.getId(context,
                "abc_waiting_img"));
        Animation animat = AnimationUtils.loadAnimation(LoginActivity.this,
                ResUtil.getAnimId(context, "abc_waiting_anim"));
        img.startAnimation(animat);

        waitingDialog = new Dialog(LoginActivity.this, ResUtil.getStyleId(
                context, "abc_waiting_dialog"));
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog
                .setContentView(layout, new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
        // Back can cancel the dialog but an outside touch cannot. Cancelling toasts a message and
        // calls onStateChanged(true) on the top view.
        waitingDialog.setCancelable(true);
        waitingDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if (viewStack.size() > 0) {
                            showToastMsg(MessageUtil
                                    .getString(getBaseContext(),
                                            ResUtil.getStringId(context,
                                                    "abc_operate_cancelled")));
                            viewStack.peek().onStateChanged(true);
                        }
                    }
                });

        waitingDialog.show();
    }

    /**
     * 更新内容区域显示的view
     */
    public void updateContent(View v) {
        // The scroll view holds one view at a time; the default background is reset before any
        // translucent override.
        contentScrollView.setVisibility(View.VISIBLE);
        contentScrollView.removeAllViews();
        rootView.setBackgroundColor(MessageUtil.getColor(context,
                ResUtil.getColorId(context, "abc_color_bacgrount")));

        // With the translucent theme, LoginView and the two MLogin views each get their own
        // translucent colour; other views keep the default.
        if (v instanceof LoginView) {
            if (translucentTheme) {
                rootView.setBackgroundColor(MessageUtil.getColor(context,
                        ResUtil.getColorId(context, "abc_background_translant_color")));
            }
        } else if (v instanceof MLoginCommonView || v instanceof MLoginSafeView) {
            if (translucentTheme) {
                rootView.setBackgroundColor(MessageUtil.getColor(context,
                        ResUtil.getColorId(context, "abc_custum_translant")));
            }
        }

        // Every view is added with the same MATCH_PARENT layout params.
        contentScrollView.addView(v, contentLayoutParams);
    }
}
