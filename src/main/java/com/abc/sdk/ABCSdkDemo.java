/*
 * An Android activity that drives a singleton SDK manager. It builds its screen from layout and
 * view resources looked up by name, wires buttons to login, payment, account, floating-control and
 * quit calls, and reports each result in a toast. onCreate must run first: it binds every view and
 * hides the payment panel, and the login callbacks later reveal that panel. Most buttons share
 * onClick, which tells them apart by comparing view ids. The activity lifecycle methods pass
 * pause, resume and quit on to the manager and hide or show its floating control around them.
 */
package com.abc.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.pay.ABCPayListener;
import com.abc.sdk.pay.common.entity.PayCallbackInfo;
import com.abc.sdk.utils.ResUtil;

public class ABCSdkDemo extends Activity implements View.OnClickListener {
    /**
     * Static, so every instance of this activity in the process shares one counter. The static
     * block starts it at 1. Each successful login handled in onClick raises it before passing it
     * to recordUserRole, so the first such login records "2" and the second records "3".
     */
    private static int loginCount;

    static {
        loginCount = 1;
    }

    /**
     * These view references are assigned once in onCreate. onClick and the login callbacks read
     * payLayout, moneyEdit, propsIdEdit and demoMsgView, so they rely on onCreate having run
     * before any click.
     */
    private Button closeFloatButton;
    private Button dialogPhoneModelButton;
    private EditText moneyEdit;
    private Button netGameQuitButton;
    private Button openBindPhoneButton;
    private Button openFloatButton;
    private Button openServicerButton;
    private Button openUserCenterButton;
    private Button paymentButtonOne;
    private Button paymentButtonOneF;
    private Button paymentButtonTwo;
    private Button phoneModelLoginButton;
    private LinearLayout payLayout;
    private EditText propsIdEdit;
    private Button singleChangeButton;
    private Button singleGameQuitButton;
    private Button singleLoginButton;
    private Button switchAccountButton;
    private Button testLoginModuleButton;
    private Button loginButton;
    private Button payCareButton;
    private TextView demoMsgView;

    /**
     * Only the single-game login callback in onCreate sets these; the single-game switch callback
     * leaves them as they were.
     */
    private String userId;
    private String userName;

    /**
     * Posts the toast through runOnUiThread, so SDK callbacks on any thread can call this. When
     * the caller is already on the UI thread, the Runnable runs at once. msg is final because the
     * anonymous Runnable captures it.
     */
    public void showToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ABCSdkDemo.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void finish() {
        // Reports the quit to the manager before the Activity's own finish runs, so every path
        // that finishes this activity also notifies the SDK.
        ABCSdkManager.getInstance().onGameQuit(this.getBaseContext());
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity at once; it opens a confirmation dialog. Only the
        // positive button calls finish, and through it onGameQuit. Cancelling the dialog or
        // pressing the negative button leaves the activity as it is.
        new AlertDialog.Builder(this).setMessage("确定退出？").setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by resource name through ResUtil, not through R constants. Each
        // branch looks its id up again on every click. The single-game login and switch buttons
        // have their own listeners and never reach this method.
        int id = v.getId();
        if (id == ResUtil.getId(this.getBaseContext(), "Button01")) {
            // The login is launched with the activity as context and a second argument of true,
            // and the trailing flag is true. The testLoginModuleBtn branch is identical except
            // that its trailing flag is false. Status 0 is success; -2 logs errMsg and shows a
            // toast; any other status is ignored silently.
            ABCSdkManager.getInstance().launchLoginActivity(this, true, new ILoginCallback() {
                @Override
                public void callback(int status, String errMsg, LoginResult result) {
                    if (status == 0) {
                        ABCSdkDemo.this
                                .showToast("Demo: [" + result.userName + "] 登录成功 ,id = " + result.userId +
                                        "， 防成迷 value = " + result.antiAddiction + "手机号: " + result.phoneNumber);
                        if (1 == result.antiAddiction) {
                        }
                        // Shows the payment panel that onCreate hid.
                        ABCSdkDemo.this.payLayout.setVisibility(View.VISIBLE);
                        // The counter is raised before it is recorded, so recordUserRole always
                        // receives the value after this login, never the value before it.
                        ABCSdkDemo.loginCount++;
                        // The role details are fixed strings. Only the last argument changes
                        // between logins; the empty-string concatenation turns the int counter
                        // into a String.
                        ABCSdkManager.getInstance().recordUserRole(ABCSdkDemo.this, "s123", "serverId", "r123", "熊猫", "" + ABCSdkDemo.loginCount);
                        // Shows the floating control with the same arguments onResume uses after a
                        // successful login.
                        ABCSdkManager.getInstance().showDragonController(ABCSdkDemo.this, 0, 300);
                    } else if (status == -2) {
                        Log.e("abc_sdk_login_user_quit", errMsg);
                        ABCSdkDemo.this.showToast("Demo: 退出登录模块");
                    }
                }
            }, true);
        } else if (id == ResUtil.getId(this.getBaseContext(), "testLoginModuleBtn")) {
            ABCSdkManager.getInstance().launchLoginActivity(this, true, new ILoginCallback() {
                @Override
                public void callback(int status, String errMsg, LoginResult result) {
                    if (status == 0) {
                        ABCSdkDemo.this
                                .showToast("Demo: [" + result.userName + "] 登录成功 ,id = " + result.userId + "， 防成迷 value = " + result.antiAddiction +
                                        "手机号: " + result.phoneNumber);
                        if (1 == result.antiAddiction) {
                        }
                        ABCSdkDemo.this.payLayout.setVisibility(View.VISIBLE);
                        ABCSdkDemo.loginCount++;
                        ABCSdkManager.getInstance().recordUserRole(ABCSdkDemo.this, "s123", "serverId", "r123", "熊猫", loginCount + "");
                        ABCSdkManager.getInstance().showDragonController(ABCSdkDemo.this, 0, 300);
                    } else if (status == -2) {
                        Log.e("abc_sdk_login_user_quit", errMsg);
                        ABCSdkDemo.this.showToast("Demo: 退出登录模块");
                    }
                }
            }, false);
        } else if (id == ResUtil.getId(this.getBaseContext(), "paymentBtnOne")
                || id == ResUtil.getId(this.getBaseContext(), "paymentBtnOneF")) {
            // The product id and amount fall back to defaults when their fields are empty. For
            // example, two empty fields give product "001" and amount 1, while a money text of
            // "12" gives 12. Text such as "abc" shows a toast and returns before any pay call is
            // made.
            String productID = ABCSdkDemo.this.propsIdEdit.getText().toString();
            if ("".equals(productID)) {
                productID = "001";
            }
            String moneyStr = ABCSdkDemo.this.moneyEdit.getText().toString();
            int money = 1;
            if (!"".equals(moneyStr)) {
                // Text that is not an integer, or that is outside int range, is refused with a toast.
                try {
                    money = Integer.parseInt(moneyStr);
                } catch (NumberFormatException e) {
                    showToast("Demo: 金额无效 " + moneyStr);
                    return;
                }
            }
            // Both buttons share the parsing above. They differ only in the int passed after the
            // custom-parameter string (1 here, 2 in the paymentBtnOneF branch) and in the prefix
            // of the result toast.
            if (id == ResUtil.getId(this.getBaseContext(), "paymentBtnOne")) {
                ABCSdkManager.getInstance().pay(this, "1010", "abc", "1010", "abc01", productID,
                        money, "充值", "自定义参数。。。。", 1, 0, new ABCPayListener() {
                            @Override
                            public void onPayFinish(PayCallbackInfo action) {
                                // This toast is shown directly from onPayFinish rather than
                                // through showToast, so it is not posted to the UI thread.
                                Toast.makeText(ABCSdkDemo.this, action.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
            } else if (id == ResUtil.getId(this.getBaseContext(), "paymentBtnOneF")) {
                // This call is the same as the paymentBtnOne call except for the int argument 2
                // that follows the custom-parameter string.
                ABCSdkManager.getInstance().pay(this, "1010", "abc", "1010", "abc01", productID,
                        money, "充值", "自定义参数。。。。", 2, 0, new ABCPayListener() {
                            @Override
                            public void onPayFinish(PayCallbackInfo action) {
                                Toast.makeText(ABCSdkDemo.this, "ＤＥＭＯ" + action.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        } else if (id == ResUtil.getId(ABCSdkDemo.this.getBaseContext(), "paymentBtnTwo")) {
            // Single-game payment reads neither edit field. It passes an empty product id and an
            // amount of 0, with fixed order and description strings.
            ABCSdkManager.getInstance().singleGamePay(this,
                    "1010",
                    "abc",
                    "1010", "abc01",
                    "",
                    0,
                    "SDK充值测试",
                    "自定义参数。。。。",
                    0,
                    new ABCPayListener() {
                        @Override
                        public void onPayFinish(final PayCallbackInfo action) {
                            Toast.makeText(ABCSdkDemo.this, action.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        } else if (id == ResUtil.getId(ABCSdkDemo.this.getBaseContext(), "openMBtn")) {
            // Opens the user management center with the base context instead of the activity,
            // unlike the login and pay calls.
            ABCSdkManager.getInstance().openUserManagementCenter(ABCSdkDemo.this.getBaseContext());
        } else if (id == ResUtil.getId(ABCSdkDemo.this.getBaseContext(), "openBPBtn")) {
            // The bind-phone callback shows every status in a toast, including failures, with no
            // branching on its value.
            ABCSdkManager.getInstance().launchBindPhoneView(ABCSdkDemo.this.getBaseContext(), new IBindPhoneCallback() {
                @Override
                public void callback(int status, String userId, String userName, String phoneNumber) {
                    ABCSdkDemo.this.showToast("status:" + status + "; user id:" + userId + "; user name:" + userName + " 手机号: " + phoneNumber);
                }
            });
        } else if (id == ResUtil.getId(ABCSdkDemo.this.getBaseContext(), "closefloat")) {
            // This removes the floating control until something shows it again: a later login, the
            // openfloat button, or onResume.
            ABCSdkManager.getInstance().hideDragonController(getBaseContext());
        } else if (id == ResUtil.getId(ABCSdkDemo.this.getBaseContext(), "openfloat")) {
            // Uses the four-argument showDragonController with position 100, 100 and a true flag,
            // unlike the three-argument calls after login and in onResume.
            ABCSdkManager.getInstance().showDragonController(getBaseContext(), 100, 100, true);
        } else if (id == ResUtil.getId(ABCSdkDemo.this.getBaseContext(), "netgameout")) {
            // Notifies the manager of a quit but leaves the activity open; only finish, through
            // the back dialog, closes it.
            ABCSdkManager.getInstance().onGameQuit(ABCSdkDemo.this);
        } else if (id == ResUtil.getId(ABCSdkDemo.this.getBaseContext(), "singlegameout")) {
            // The single-game quit result is shown as a toast with its code and description; this
            // branch does not finish the activity.
            ABCSdkManager.getInstance().singleGameQuit(this, new IABCGameQuitCallBack() {
                @Override
                public void callback(int code, String codeDes) {
                    ABCSdkDemo.this.showToast("Demo: 单机退出 " + code + " " + codeDes);
                }
            });
        } else if (id == ResUtil.getId(ABCSdkDemo.this.getBaseContext(), "opensevercier")) {
            ABCSdkManager.getInstance().openServicer(this);
        } else if (id == ResUtil.getId(ABCSdkDemo.this.getBaseContext(), "Button03")) {
            // Button03 and dialogPhoneModelBtn both call lauchPhoneModelLogin and differ only in
            // the trailing flag: false here, true there. Their success and -2 handling is the same
            // as the Button01 login.
            ABCSdkManager.getInstance().lauchPhoneModelLogin(this, new ILoginCallback() {
                @Override
                public void callback(int status, String errMsg, LoginResult result) {
                    if (status == 0) {
                        ABCSdkDemo.this
                                .showToast("Demo: [" + result.userName + "] 登录成功 ,id = " + result.userId + "， 防成迷 value = " + result.antiAddiction +
                                        "手机号: " + result.phoneNumber);
                        ABCSdkDemo.this.payLayout.setVisibility(View.VISIBLE);
                        ABCSdkDemo.loginCount++;
                        ABCSdkManager.getInstance().recordUserRole(ABCSdkDemo.this, "s123", "serverId", "r123", "熊猫", loginCount + "");
                        ABCSdkManager.getInstance().showDragonController(ABCSdkDemo.this, 0, 300);
                    } else if (status == -2) {
                        Log.e("abc_sdk_login_user_quit", errMsg);
                        ABCSdkDemo.this.showToast("Demo: 退出登录模块");
                    }
                }
            }, false);
        } else if (id == ResUtil.getId(ABCSdkDemo.this.getBaseContext(), "dialogPhoneModelBtn")) {
            ABCSdkManager.getInstance().lauchPhoneModelLogin(this, new ILoginCallback() {
                @Override
                public void callback(int status, String errMsg, LoginResult result) {
                    if (status == 0) {
                        ABCSdkDemo.this
                                .showToast("Demo: [" + result.userName + "] 登录成功 ,id = " + result.userId + "， 防成迷 value = " + result.antiAddiction +
                                        "手机号: " + result.phoneNumber);
                        ABCSdkDemo.this.payLayout.setVisibility(View.VISIBLE);
                        ABCSdkDemo.loginCount++;
                        ABCSdkManager.getInstance().recordUserRole(ABCSdkDemo.this, "s123", "serverId", "r123", "熊猫", loginCount + "");
                        ABCSdkManager.getInstance().showDragonController(ABCSdkDemo.this, 0, 300);
                    } else if (status == -2) {
                        Log.e("abc_sdk_login_user_quit", errMsg);
                        ABCSdkDemo.this.showToast("Demo: 退出登录模块");
                    }
                }
            }, true);
        } else if (id == ResUtil.getId(ABCSdkDemo.this.getBaseContext(), "bindMBtn")) {
            // The bindMBtn button calls switchLoginAccount. Its outcome is handled just like a
            // fresh login: it shows the pay panel, raises loginCount, records the role and shows
            // the floating control.
            ABCSdkManager.getInstance().switchLoginAccount(this, new ILoginCallback() {

                @Override
                public void callback(int status, String errMsg, LoginResult result) {
                    if (status == 0) {
                        ABCSdkDemo.this
                                .showToast("Demo: [" + result.userName + "] 登录成功 ,id = " + result.userId + "， 防成迷 value = " + result.antiAddiction +
                                        "手机号: " + result.phoneNumber);
                        ABCSdkDemo.this.payLayout.setVisibility(View.VISIBLE);
                        ABCSdkDemo.loginCount++;
                        ABCSdkManager.getInstance().recordUserRole(ABCSdkDemo.this, "s123", "serverId", "r123", "熊猫", loginCount + "");
                        ABCSdkManager.getInstance().showDragonController(ABCSdkDemo.this, 0, 300);
                    } else if (status == -2) {
                        Log.e("abc_sdk_login_user_quit", errMsg);
                        ABCSdkDemo.this.showToast("Demo: 退出登录模块");
                    }
                }
            }, false);
        } else if (id == ResUtil.getId(ABCSdkDemo.this.getBaseContext(), "paycare")) {
            // Opens the pay-care view with fixed role and server strings and an int argument of 60
            // * 1000, which is 60000.
            ABCSdkManager.getInstance().showPayCare(ABCSdkDemo.this, "role123", "14", "S12", "S12N", 60 * 1000, "97");

        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below. Each id is found by
        // resource name at run time through ResUtil, so renaming a view in the layout means
        // changing the string here and in onClick.
        this.setContentView(ResUtil.getLayoutId(this.getBaseContext(), "abc_demo"));
        this.demoMsgView = (TextView) this.findViewById(ResUtil.getId(this.getBaseContext(),
                "DemoMsg"));
        this.testLoginModuleButton = (Button) this.findViewById(ResUtil.getId(
                this.getBaseContext(), "testLoginModuleBtn"));
        this.testLoginModuleButton.setOnClickListener(this);
        // The three login buttons are made visible in code, whatever visibility the layout gives
        // them.
        this.testLoginModuleButton.setVisibility(View.VISIBLE);
        this.phoneModelLoginButton = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(), "Button03"));
        this.phoneModelLoginButton.setOnClickListener(this);
        this.phoneModelLoginButton.setVisibility(View.VISIBLE);
        this.dialogPhoneModelButton = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(), "dialogPhoneModelBtn"));
        this.dialogPhoneModelButton.setOnClickListener(this);
        this.dialogPhoneModelButton.setVisibility(View.VISIBLE);
        this.singleLoginButton = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(),
                "singleLoginModuleBtn"));
        // The single-game login listener handles its own callback instead of going through
        // onClick. On success it stores userId and userName, hides the DemoMsg text and shows the
        // pay panel. It neither records a role nor raises loginCount, and unlike the onClick
        // logins, every non-zero status shows errMsg.
        this.singleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ABCSdkManager.getInstance().singleGameLunchLogin(ABCSdkDemo.this, new ILoginCallback() {
                    @Override
                    public void callback(int status, String errMsg, LoginResult result) {
                        if (status == 0) {
                            ABCSdkDemo.this
                                    .showToast("Demo: [" + result.userName + "] 登录成功 ,id = " + result.userId + "， 防成迷 " +
                                            "value = " + result.antiAddiction + "手机号: " + result.phoneNumber);
                            if (1 == result.antiAddiction) {
                            }
                            ABCSdkDemo.this.userId = result.userId;
                            ABCSdkDemo.this.userName = result.userName;
                            ABCSdkDemo.this.demoMsgView.setVisibility(View.GONE);
                            ABCSdkDemo.this.payLayout.setVisibility(View.VISIBLE);
                        } else {
                            ABCSdkDemo.this.showToast("err info:" + errMsg);
                        }
                    }
                });
            }

        });
        this.singleChangeButton = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(),
                "singleChangebuttom"));
        // Account switching for single-game mode works like the single-game login above, but it
        // leaves userId and userName unchanged.
        this.singleChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ABCSdkManager.getInstance().singleGameSwitchLoginAccount(ABCSdkDemo.this, new ILoginCallback() {
                    @Override
                    public void callback(int status, String errMsg, LoginResult result) {
                        if (status == 0) {
                            ABCSdkDemo.this
                                    .showToast("Demo: [" + result.userName + "] 登录成功 ,id = " + result.userId + "， 防成迷 value = " + result.antiAddiction +
                                            "手机号: " + result.phoneNumber);
                            if (1 == result.antiAddiction) {
                            }
                            ABCSdkDemo.this.demoMsgView.setVisibility(View.GONE);
                            ABCSdkDemo.this.payLayout.setVisibility(View.VISIBLE);
                        } else {
                            ABCSdkDemo.this.showToast("err info:" + errMsg);
                        }
                    }
                });
            }
        });
        this.loginButton = (Button) this
                .findViewById(ResUtil.getId(this.getBaseContext(), "Button01"));
        this.loginButton.setOnClickListener(this);
        this.loginButton.setVisibility(View.VISIBLE);
        // The payment panel starts hidden. Only the success branches of the login and switch
        // callbacks set it back to VISIBLE.
        this.payLayout = (LinearLayout) this.findViewById(ResUtil.getId(this.getBaseContext(),
                "abc_demo_pay"));
        this.payLayout.setVisibility(View.GONE);
        this.moneyEdit = (EditText) this.findViewById(ResUtil.getId(this.getBaseContext(),
                "abc_demo_money"));
        this.propsIdEdit = (EditText) this.findViewById(ResUtil.getId(this.getBaseContext(),
                "abc_demo_propsid"));
        this.paymentButtonOne = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(),
                "paymentBtnOne"));
        this.paymentButtonOne.setOnClickListener(this);
        this.paymentButtonOneF = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(),
                "paymentBtnOneF"));
        this.paymentButtonOneF.setOnClickListener(this);
        this.paymentButtonTwo = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(),
                "paymentBtnTwo"));
        // Setting the text here replaces whatever label the layout gives this button.
        this.paymentButtonTwo.setText("单机支付");
        this.paymentButtonTwo.setOnClickListener(this);
        // The remaining buttons all route to the shared onClick, which picks an action by matching
        // their resource names.
        this.openBindPhoneButton = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(), "openBPBtn"));
        this.openBindPhoneButton.setOnClickListener(this);
        this.openUserCenterButton = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(), "openMBtn"));
        this.openUserCenterButton.setOnClickListener(this);
        this.switchAccountButton = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(), "bindMBtn"));
        this.switchAccountButton.setOnClickListener(this);
        this.openFloatButton = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(), "openfloat"));
        this.openFloatButton.setOnClickListener(this);
        this.closeFloatButton = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(), "closefloat"));
        this.closeFloatButton.setOnClickListener(this);
        this.openServicerButton = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(), "opensevercier"));
        this.openServicerButton.setOnClickListener(this);
        this.netGameQuitButton = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(), "netgameout"));
        this.netGameQuitButton.setOnClickListener(this);
        this.singleGameQuitButton = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(), "singlegameout"));
        this.singleGameQuitButton.setOnClickListener(this);


        this.payCareButton = (Button) this.findViewById(ResUtil.getId(this.getBaseContext(), "paycare"));
        this.payCareButton.setOnClickListener(this);
    }


    /**
     * Reports a quit to the manager whenever the activity is destroyed, including destruction that
     * finish did not start.
     */
    public void onDestroy() {
        ABCSdkManager.getInstance().onGameQuit(getBaseContext());
        super.onDestroy();
    }

    protected void onPause() {
        // Hides the floating control and forwards the pause to the manager before the framework's
        // onPause runs.
        ABCSdkManager.getInstance().hideDragonController(this.getBaseContext());
        ABCSdkManager.getInstance().onPause(this);
        super.onPause();
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        // Shows the floating control again at the same position used after login, then forwards
        // the resume to the manager before the framework's onResume.
        ABCSdkManager.getInstance().showDragonController(this.getBaseContext(), 0, 300);
        ABCSdkManager.getInstance().onResume(this);
        super.onResume();
    }
}
