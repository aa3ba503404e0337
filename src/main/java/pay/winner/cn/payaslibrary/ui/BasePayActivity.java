/*
 * Runs the payment screen that subclasses extend: on creation it registers a local exit broadcast,
 * sets the subclass layout, reads the "tn" extra, configures NoHttp globally and then calls
 * initExtra. The SMS login dialog leads to the order detail dialog, which can open the card
 * dialog, and either of those two can start a UnionPay payment. payChannel records which one
 * started it, so that onActivityResult routes the UnionPay outcome back to that dialog. Closing
 * the login or order dialog finishes with result code 123 and "result" 0, and confirming the
 * result dialog finishes with "result" 1. An exit broadcast dismisses the open dialogs and
 * restarts at login.
 */
package pay.winner.cn.payaslibrary.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import org.json.JSONObject;

import pay.winner.cn.payaslibrary.R;
import pay.winner.cn.payaslibrary.dialog.CardTokenDialog;
import pay.winner.cn.payaslibrary.dialog.OrderDetailDialog;
import pay.winner.cn.payaslibrary.dialog.PayResultDialog;
import pay.winner.cn.payaslibrary.dialog.SmsInputDialog;
import pay.winner.cn.payaslibrary.bean.PayConfig;
import pay.winner.cn.payaslibrary.net.RequestSender;
import pay.winner.cn.payaslibrary.utils.LogUtils;
import pay.winner.cn.payaslibrary.utils.SignUtils;
import pay.winner.cn.payaslibrary.utils.SpUtils;

/**
 * Description:支付主界面
 */
public abstract class BasePayActivity extends Activity {
    public Context context;
    /**
     * Stays 0 until a UnionPay payment starts, and onActivityResult ignores outcomes while it is
     * 0. It is overwritten by whichever dialog starts the next payment.
     */
    private int payChannel = 0;//区分发起银联支付的弹窗 1:订单详情弹窗;2:银行卡弹窗
    /**
     * Null when the starting intent carries no "tn" extra. It is passed unchanged to
     * OrderDetailDialog.
     */
    public String transactionNumber;//交易标识
    /**
     * The three dialog fields stay null until their show method first runs, and each call replaces
     * the previous instance. Callbacks and the exit receiver reach the dialogs through these
     * fields and null-check them.
     */
    private OrderDetailDialog payDialog;
    private SmsInputDialog loginDialog;
    private CardTokenDialog unionPayDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registered before anything else so an exit broadcast sent during setup is caught;
        // onDestroy unregisters it.
        registerExitReceiver();
        setContentView(getLayoutId());//初始化布局
        transactionNumber = getIntent().getStringExtra("tn");//获取交易号
        LogUtils.init(this);

        // NoHttp is configured here, before initExtra, so subclass setup that sends requests finds
        // the network layer ready. This runs again on every creation, reapplying the same global
        // settings.
        NoHttp.initialize(InitializationConfig.newBuilder(this)
                // 全局连接超时时间，单位毫秒。
                .connectionTimeout(30 * 1000)
                // 全局服务器响应超时时间，单位毫秒。
                .readTimeout(30 * 1000)
                // 配置缓存。
                .cacheStore(
                        // 不使用缓存，setEnable(false)禁用。
                        new DBCacheStore(this).setEnable(false)
                )
                // 配置Cookie。
                .cookieStore(
                        // 不维护cookie，setEnable(false)禁用。
                        new DBCookieStore(this).setEnable(false)
                )
                // 配置网络层，使用OkHttp：OkHttpNetworkExecutor。
                .networkExecutor(new OkHttpNetworkExecutor())
                // 配置请求失败的重试次数。
                .retry(3)
                .build());
        //初始化额外操作
        this.initExtra();
    }

    /**
     * 返回当前界面的布局文件id
     *
     * @return int
     */
    protected abstract int getLayoutId();

    /**
     * 初始化额外操作
     */
    public void initExtra() {
    }

    /**
     * The title joins the phone-number and login strings. With no cancel button, the close button
     * is the only way out, and it ends the activity.
     */
    public void showLoginDialog() {
        loginDialog = new SmsInputDialog(this, new PayConfig()
                .setTitle(getString(R.string.phoneNum) + getString(R.string.login))
                .setShowCancel(false).setShowClose(true).setOkText(getString(R.string.login)),
                new SmsInputDialog.InputCallback() {
                    @Override
                    public void onSendCode(String phone) {
                        try {
                            JSONObject param = new JSONObject();
                            // The phone number is AES-encrypted through SignUtils before the
                            // "smsCode" request (request id 2). The dialog itself is the response
                            // listener, with loading and tips turned on.
                            param.put("phone", SignUtils.encryptAes(phone));
                            RequestSender.sendRequest(2, context,
                                    "smsCode", param, loginDialog.setOptions(true, true));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConfirm(String phone, String code) {
                        try {
                            JSONObject params = new JSONObject();
                            // Unlike onSendCode, the phone is put here as given, together with the
                            // code, for the "confirm" request (request id 1).
                            params.put("phone", phone);
                            params.put("loginCode", code);
                            RequestSender.sendRequest(1, context,
                                    "confirm", params, loginDialog.setOptions(true, true));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSuccess() {
                        // A successful login moves on to the order detail dialog.
                        showPayDialog();
                    }

                    @Override
                    public void onClose() {
                        // Reports "result" 0 with request-result code 123 and ends the screen.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", 0);
                        BasePayActivity.this.setResult(123, returnIntent);
                        BasePayActivity.this.finish();
                    }
                });
        // Touching outside the dialog or pressing back cannot cancel it.
        loginDialog.setCancelable(false);
        loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first back-key event. Held-down repeats and other keys go to
                // default handling, which setCancelable(false) keeps from cancelling.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
        loginDialog.show();
    }

    public void showPayDialog() {
        // The order dialog receives the transaction number read in onCreate.
        payDialog = new OrderDetailDialog(BasePayActivity.this, transactionNumber,
                new OrderDetailDialog.OrderDetailListener() {
                    @Override
                    public void onClose() {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", 0);
                        BasePayActivity.this.setResult(123, returnIntent);
                        BasePayActivity.this.finish();
                    }

                    @Override
                    public void onAddCard(String deviceId, String htmlData) {
                        // Turns a null or empty htmlData into "", so CardTokenDialog never receives
                        // null.
                        if (SignUtils.isEmpty(htmlData)) {
                            // skipBind false: the card dialog runs its normal binding flow for
                            // this device id.
                            showUnionPayDialog(deviceId, "", false);
                        } else {
                            showUnionPayDialog(deviceId, htmlData, false);
                        }
                    }

                    @Override
                    public void onPaySuccess(String result) {
                        // The order dialog is dismissed first so that only the result dialog
                        // remains shown.
                        if (payDialog != null) {
                            payDialog.dismiss();
                        }
                        showResultDialog(result);
                    }

                    @Override
                    public void onTokenReady(String tn) {
                        // Set before launching so that onActivityResult sends the outcome to
                        // payDialog.
                        payChannel = 1;
                        startUnionPay(tn);
                    }

                    @Override
                    public void onOpenUrl(String htmlData) {
                        // Opening a URL needs no device id, and skipBind true tells the card
                        // dialog to skip binding.
                        showUnionPayDialog("", htmlData, true);
                    }
                });
        payDialog.show();
    }

    /**
     * 调取银联进行支付
     *
     * @param unionPayTn 银联交易流水号
     */
    public void startUnionPay(String unionPayTn) {
        // Launches UnionPay's PayActivity for the given tn; onActivityResult reads the outcome
        // from the "pay_result" extra.
        UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, unionPayTn, "00");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing intent, or an empty or absent "pay_result", leaves every dialog untouched.
        if (data != null) {
            Bundle bundleData = data.getExtras();
            String payResult = bundleData.getString("pay_result");
            if (SignUtils.isEmpty(payResult)) {
                return;
            }
            // Outcomes match case-insensitively and map to codes success 1, fail 2, cancel 3. For
            // example, "Cancel" with payChannel 2 calls submitBindResult(3, false, false). Only a
            // success through the order dialog passes true, true to queryOrderResult. Any other
            // string is ignored.
            if (payResult.equalsIgnoreCase("success")) {
                if (payChannel == 1) {
                    if (payDialog != null) {
                        payDialog.queryOrderResult(1, true, true);
                    }
                } else if (payChannel == 2) {
                    if (unionPayDialog != null) {
                        unionPayDialog.submitBindResult(1, false, false);
                    }
                }
            } else if (payResult.equalsIgnoreCase("fail")) {
                if (payChannel == 1) {
                    if (payDialog != null) {
                        payDialog.queryOrderResult(2, false, false);
                    }
                } else if (payChannel == 2) {
                    if (unionPayDialog != null) {
                        unionPayDialog.submitBindResult(2, false, false);
                    }
                }
            } else if (payResult.equalsIgnoreCase("cancel")) {
                if (payChannel == 1) {
                    if (payDialog != null) {
                        payDialog.queryOrderResult(3, false, false);
                    }
                } else if (payChannel == 2) {
                    if (unionPayDialog != null) {
                        unionPayDialog.submitBindResult(3, false, false);
                    }
                }
            }
        }
    }

    public void showResultDialog(String payResult) {

        // Only confirming finishes the screen, with "result" 1; onCancel does nothing.
        new PayResultDialog(BasePayActivity.this, payResult, new PayResultDialog.OrderDetailCallback() {
            @Override
            public void onConfirm() {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", 1);
                BasePayActivity.this.setResult(123, returnIntent);
                BasePayActivity.this.finish();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * Creates a new card dialog every time. htmlData and skipBind are set after construction but
     * before show.
     */
    private void showUnionPayDialog(String deviceId, String htmlData, boolean skipBind) {
        unionPayDialog = new CardTokenDialog(this, deviceId, new CardTokenDialog.BindCallback() {
            @Override
            public void onTnReceived(String tn) {
                // Marks the card dialog as the source, so the UnionPay outcome goes to
                // submitBindResult.
                payChannel = 2;
                startUnionPay(tn);
            }

            @Override
            public void onCardAdded() {
                if (payDialog != null) {
                    // After a card is added, the order dialog is asked to re-query with code 0 and
                    // both flags true.
                    payDialog.queryOrderResult(0, true, true);
                }
            }

            @Override
            public void onCardBound(String boundId) {
                if (payDialog != null) {
                    // Forwards the bound id to the order dialog, if one exists.
                    payDialog.onCardBound(boundId);
                }
            }
        });
        unionPayDialog.setHtmlData(htmlData);
        unionPayDialog.setSkipBind(skipBind);
        unionPayDialog.show();
    }

    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                // 当前Activity已经退出，不处理广播接收者的回调了。
                return;
            }
            if (intent != null) {
                String action = intent.getAction();
                // A null or empty action is skipped before the comparison. RequestDialog sends
                // this action when a reply has ret -1.
                if (!SignUtils.isEmpty(action) && action.equals("BASEACTIONEXIT")) {
                    // Stored preferences are cleared through SpUtils, then every dialog created so
                    // far is dismissed and login starts again.
                    SpUtils.clearAll(BasePayActivity.this);
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                    }
                    if (unionPayDialog != null) {
                        unionPayDialog.dismiss();
                    }
                    showLoginDialog();
                }
            }
        }
    };

    public void registerExitReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BASEACTIONEXIT");
        // in-app only: no other app can send it
        LocalBroadcastManager.getInstance(this).registerReceiver(this.exitReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitReceiver != null) {
            // Pairs with the registration in onCreate, so the receiver no longer fires for this
            // destroyed activity.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        }
    }
}
