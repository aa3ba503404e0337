/*
 * Collects a six-digit PIN on a custom keypad and, depending on mode, returns it hashed, verifies
 * it, sets it, changes it or resets it. Each PIN is hashed with SignUtils.encryptAes(salt + ";" +
 * digits); for example, salt s1 and PIN 123456 give "s1;123456". Modes 1, 2 and 4 begin in
 * single-entry input, where onInput acts at six digits. Modes 3 and 5, and mode 2 after a
 * successful verify, use handleDigit and removeLastDigit to take a PIN and then its confirmation.
 * Each request carries a numeric tag, and onResponseParsed branches on the same numbers to
 * advance, reset or close.
 */
package pay.winner.cn.payaslibrary.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import pay.winner.cn.payaslibrary.R;
import pay.winner.cn.payaslibrary.bean.PayConfig;
import pay.winner.cn.payaslibrary.net.RequestSender;
import pay.winner.cn.payaslibrary.ui.RequestDialog;
import pay.winner.cn.payaslibrary.utils.SignUtils;
import pay.winner.cn.payaslibrary.utils.SpUtils;
import pay.winner.cn.payaslibrary.utils.ToastUtils;
import pay.winner.cn.payaslibrary.utils.view.PawFrame;
import pay.winner.cn.payaslibrary.utils.view.PawKeyboardView;

/**
 * Description:密码弹框
 */

public class PasswordDialog extends RequestDialog {

    private PawFrame mPawFrame;
    private PawKeyboardView mPawKeyboardView;
    private TextView mTitle;
    private TextView mForgetPaw, hint;
    private Context context;
    /**
     * firstInput holds the first entry of up to six digits. In two-entry input, once it reaches
     * six, further digits go to secondInput.
     */
    private String firstInput = "";
    private String secondInput = "";
    private String origHash = ""; // 旧的支付密码
    private int mode = 0; // 1:验证支付密码;2:修改密码;3:忘记密码;4:首次设置密码
    private PasswordCallback callback;
    private String payJson, salt;
    /**
     * Selects the close request (tag 6) instead of setPassword (tag 5) when a PIN is set. It also
     * flips the text handed to the callback on success.
     */
    private boolean closeMode;
    private SmsInputDialog dialog;
    private PasswordDialog passwordDialog;
    /**
     * When true, keypad input goes through the single-entry branch of onInput. setupMode clears it
     * for modes 3 and 5, and a successful verify (tag 9) clears it for mode 2.
     */
    private boolean singleEntry=true;

    public PasswordDialog(Context context, int mode, String payJson, String salt, boolean closeMode, PasswordCallback callback) {
        super(context, R.style.payTranscuteStyle);
        this.context=context;
        this.mode = mode;
        this.payJson = payJson;
        this.callback = callback;
        this.salt = salt;
        this.closeMode = closeMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is first set to fill the screen. Its attributes are then re-read, the width
        // is reset to the screen width and gravity moves to the bottom, while the height stays
        // MATCH_PARENT.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); //防止截屏
        setContentView(R.layout.paw_key_layout);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = SignUtils.getScreenWidth(context);
        getWindow().setAttributes(lp);
        findLoadingViews();
        findViews();
        // setupMode must run after findViews because it touches mTitle and mForgetPaw. It must run
        // before keyboard setup so singleEntry is decided before any input arrives.
        setupMode();
        setupKeyboard();
    }

    private void findViews() {
        mPawFrame = (PawFrame) findViewById(R.id.pay_pf);
        mPawKeyboardView = (PawKeyboardView) findViewById(R.id.pay_pkv);
        mTitle = (TextView) findViewById(R.id.pay_title);
        mForgetPaw = (TextView) findViewById(R.id.payForgetPaw);
        hint = (TextView) findViewById(R.id.payHint);
    }

    private void setupKeyboard() {
        mPawKeyboardView.setIOnKeyboardListener(new PawKeyboardView.KeyboardListener() {
            @Override
            public void onInput(final String key) {
                if(singleEntry){
                    // Digits past six are ignored here. In modes 4 and 2 a request has already
                    // been sent, and the field is only reset in onResponseParsed.
                    if (firstInput.length() < 6) {
                        firstInput += key;
                        mPawFrame.setPasswordShow(firstInput.length());
                        if (firstInput.length() == 6) {
                            if (4 == mode) {
                                try {
                                    JSONObject hJson = new JSONObject();
                                    hJson.put("hash", SignUtils.encryptAes(salt + ";" + firstInput));
                                    // Mode 4 sends a single entry with no confirmation step: tag 6
                                    // with close when closeMode is set, otherwise tag 5 with
                                    // setPassword.
                                    RequestSender.sendRequest(closeMode ? 6 : 5, getContext(), closeMode ? "close" : "setPassword", hJson, setOptions(true, true));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (2 == mode) {
                                try {
                                    JSONObject hJson = new JSONObject();
                                    hJson.put("hash", SignUtils.encryptAes(salt + ";" + firstInput));
                                    // Mode 2 first checks the current PIN; the new PIN is only
                                    // collected after the tag 9 response.
                                    RequestSender.sendRequest(9, context, "verify", hJson, setOptions(true, true));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (1 == mode) {
                                // Mode 1 makes no request: the hashed PIN goes straight to the
                                // caller and the dialog closes.
                                callback.onPasswordResult(SignUtils.encryptAes(salt + ";" + firstInput));
                                dismiss();
                            }

                        }
                    }
                }else{
                    handleDigit(key);
                }
            }

            @Override
            public void onDelete() {
                if(singleEntry){
                    // Deleting from an empty entry just keeps the frame at zero dots.
                    if (firstInput.length() == 0) {
                        firstInput = "";
                        mPawFrame.setPasswordShow(0);
                    } else {
                        firstInput = firstInput.substring(0, firstInput.length() - 1);
                        mPawFrame.setPasswordShow(firstInput.length());
                    }
                }else{
                    removeLastDigit();
                }
                }
        });
        findViewById(R.id.pay_close).setOnClickListener(clickListener);
        mForgetPaw.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.pay_close) {
                dismiss();
            } else if (id == R.id.payForgetPaw) { // 忘记密码
                // The phone number comes from the saved "name" preference and is shown as not
                // editable.
                dialog = new SmsInputDialog(getContext(), new PayConfig().setTitle(getContext().getString(R.string.forgetPassword)).setShowCancel(true)
                        .setCancelText(getContext().getString(R.string.cancel)).setShowClose(true).setOkText(getContext().getString(R.string.notarize))
                        .setPhone(SpUtils.getString(getContext(),"name")).setPhoneEditable(false), new SmsInputDialog.InputCallback() {
                    @Override
                    public void onClose() { }

                    @Override
                    public void onSuccess() { }

                    @Override
                    public void onCancel() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onConfirm(String phone, String code) {
                        try {
                            JSONObject ja = new JSONObject();
                            ja.put("code", code);
                            // A mode-3 dialog carrying the SMS code in payJson opens only while
                            // this dialog is still showing. Its callback dismisses that new dialog
                            // and the SMS dialog, leaving this one open.
                            if (isShowing()) {
                                passwordDialog = new PasswordDialog(context, 3, ja.toString(), salt, true, new PasswordCallback() {
                                    @Override
                                    public void onPasswordResult(String password) {
                                        if (passwordDialog != null) {
                                            passwordDialog.dismiss();
                                        }
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                passwordDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSendCode(String phone) {
                        try {
                            JSONObject pJson = new JSONObject();
                            pJson.put("phone", SignUtils.encryptAes(phone));
                            // This request passes the SMS dialog's setOptions instead of this
                            // dialog's, unlike the other requests in this class.
                            RequestSender.sendRequest(2, getContext(), "forgetCode", pJson, dialog.setOptions(true, true));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        }
    };

    private void setupMode() {
        mPawKeyboardView.setPreviewEnabled(false);
        mPawKeyboardView.initKeys();
        // Modes 2 and 4 hide the forgot link and mode 1 keeps it. Modes 3 and 5 switch to
        // two-entry input and set a different title.
        if (2 == mode || 4 == mode) { //修改支付密码或首次设置支付密码
            mForgetPaw.setVisibility(View.INVISIBLE);
        } else if (3 == mode || 5 == mode) { // 设置新密码
            singleEntry=false;
            mTitle.setText("\u8bf7\u8bbe\u7f6e\u65b0\u7684\u652f\u4ed8\u5bc6\u7801");
            mForgetPaw.setVisibility(View.INVISIBLE);
        }
    }

    private void handleDigit(String key) {
        if (firstInput.length() < 6) { // 首次输入密码
            if (hint != null) {
                hint.setVisibility(View.INVISIBLE);
            }
            firstInput += key;
            mPawFrame.setPasswordShow(firstInput.length());
            if (firstInput.length() == 6) {
                // The dots are cleared at six digits so the frame can count the confirmation entry
                // up from zero.
                mPawFrame.setPasswordShow(0);
                // If isStrongPin rejects the PIN, it is discarded and the hint is shown. The user
                // stays in the first entry, so the next digit starts a new first PIN.
                if (SignUtils.isStrongPin(firstInput)) {
                    mTitle.setText("\u8bf7\u518d\u8f93\u5165\u4e00\u6b21\u5bc6\u7801");
                } else {
                    firstInput = "";
                    if (hint != null) {
                        hint.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else { // 确认密码
            secondInput += key;
            mPawFrame.setPasswordShow(secondInput.length());
            if (secondInput.length() == 6) {
                // The two entries are compared only once the confirmation reaches six digits. Mode
                // 2 sends the new hash together with the hash of origHash, the PIN verified
                // earlier.
                if (firstInput.equals(secondInput)) { // 确认密码一致
                    if (2 == mode) { // 修改支付密码
                        try {
                            JSONObject nJson = new JSONObject();
                            nJson.put("hash", SignUtils.encryptAes(salt + ";" + secondInput));
                            nJson.put("origHash", SignUtils.encryptAes(salt + ";" + origHash));
                            RequestSender.sendRequest(7, context, "update", nJson, setOptions(true, true));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (3 == mode) { // 忘记密码
                        try {
                            // payJson carries the SMS code set by the forgot flow, so the forget
                            // request sends that code together with the new hash.
                            JSONObject nJson = new JSONObject(payJson);
                            nJson.put("hash", SignUtils.encryptAes(salt + ";" + secondInput));
                            nJson.put("code", nJson.optString("code"));
                            RequestSender.sendRequest(8, context, "forget", nJson, setOptions(true, true));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (5 == mode) { // 设置支付密码
                        try {
                            JSONObject nJson = new JSONObject();
                            nJson.put("hash", SignUtils.encryptAes(salt + ";" + firstInput));
                            RequestSender.sendRequest(closeMode ? 6 : 5, context, closeMode ? "close" : "setPassword", nJson, setOptions(true, true));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else { // 两次输入的密码不一致，需重新设置密码
                    // A mismatch restarts from the first entry, not just from the confirmation.
                    firstInput = "";
                    secondInput = "";
                    mPawFrame.setPasswordShow(0);
                    ToastUtils.showToast(context,context.getString(R.string.twoPayHint));
                }
            }
        }
    }

    private void removeLastDigit(){
        // Once the first entry is complete, deletes only touch secondInput. An empty confirmation
        // stays empty and does not reopen the first entry.
        if (firstInput.length() == 6) { // 删除确认密码的最后一位
            if (secondInput.length() == 0) {
                secondInput = "";
                mPawFrame.setPasswordShow(0);
            } else {
                secondInput = secondInput.substring(0, secondInput.length() - 1);
                mPawFrame.setPasswordShow(secondInput.length());
            }
        } else if (firstInput.length() == 0) {
            firstInput = "";
            mPawFrame.setPasswordShow(0);
        } else {
            firstInput = firstInput.substring(0, firstInput.length() - 1);
            mPawFrame.setPasswordShow(firstInput.length());
        }
    }

    @Override
    public void onResponseParsed(JSONObject json, String result, int tag, int ret) {
        super.onResponseParsed(json, result, tag, ret);
        if (5 == tag || 6 == tag) { // 设置支付密码
            if (json.optInt("ret") == 1) {
                // On success for tag 5 or 6, the callback receives the text "false" when closeMode
                // is set and "true" otherwise. On failure both entries are cleared and the dialog
                // stays open.
                callback.onPasswordResult((closeMode ? false : true) + "");
                dismiss();
            } else {
                firstInput = "";
                secondInput = "";
                mPawFrame.setPasswordShow(0);
            }
        } else if (9 == tag) {
            if (json.optInt("ret") == 1) {
                singleEntry=false;
                // The verified old PIN is kept in origHash before firstInput is cleared for the
                // new PIN. On failure only the entry is cleared, and single-entry input remains.
                origHash = firstInput; // 记录旧密码
                mTitle.setText("\u8bf7\u8bbe\u7f6e\u65b0\u7684\u652f\u4ed8\u5bc6\u7801");
            }
            firstInput = "";
            secondInput = "";
            mPawFrame.setPasswordShow(0);
        } else if (7 == tag) {
            // A successful update closes the dialog without calling the callback. A failed update
            // returns to two-entry input with a cleared field.
            if (json.optInt("ret") == 1) {
                dismiss();
            } else {
                mTitle.setText("\u8bf7\u8bbe\u7f6e\u65b0\u7684\u652f\u4ed8\u5bc6\u7801");
                firstInput = "";
                secondInput = "";
                mPawFrame.setPasswordShow(0);
            }
        } else if (8 == tag) {
            // A reset closes the dialog on either outcome; only success notifies the callback, and
            // it passes an empty string.
            if (json.optInt("ret") == 1) {
                callback.onPasswordResult("");
                dismiss();
            } else {
                firstInput = "";
                secondInput = "";
                mPawFrame.setPasswordShow(0);
                dismiss();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event is consumed here: back closes the dialog and all other keys are dropped.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            dismiss();
        }
        return true;
    }

    /**
     * 支付密码回调
     */
    public interface PasswordCallback {
        void onPasswordResult(String password);
    }
}
