/*
 * Asks for a phone number and, optionally, an SMS code in a dialog that is 90% of the screen
 * width, with all text and visibility taken from a PayConfig. Buttons only validate input and
 * forward it to InputCallback; the caller sends the requests. onResponseParsed reacts to request 2
 * by starting a 30-second countdown on the code button. It reacts to requests 1 and 11 by calling
 * onSuccess and dismissing, and request 1 also saves the phone. dismiss cancels the timer and
 * releases the timer, click listener and callback.
 */
package pay.winner.cn.payaslibrary.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import pay.winner.cn.payaslibrary.R;
import pay.winner.cn.payaslibrary.bean.PayConfig;
import pay.winner.cn.payaslibrary.ui.RequestDialog;
import pay.winner.cn.payaslibrary.utils.SignUtils;
import pay.winner.cn.payaslibrary.utils.SpUtils;

/**
 * 短验输入框
 */
public class SmsInputDialog extends RequestDialog {

    private PayConfig inputInfo;
    private InputCallback callback;
    private FrameLayout closeLayout;
    private EditText phoneInput, codeInput;
    private Button confirmButton, okButton, codeButton;
    private TextView titleView;
    private CountDownTimer countDownTimer;

    public SmsInputDialog(Context context, PayConfig pci, InputCallback callback) {
        super(context, R.style.payTranscuteStyle);
        this.inputInfo = pci;
        this.callback = callback;
        // Counts 30 seconds in one-second ticks. Below ten seconds the count is zero-padded, so
        // 9500 ms left shows "(09)" and 25000 ms shows "(25)".
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished >= 10000) {
                    codeButton.setText(getContext().getString(R.string.pleaseWait) + "(" + millisUntilFinished / 1000 + ")");
                } else {
                    codeButton.setText(getContext().getString(R.string.pleaseWait) + "(0" + millisUntilFinished / 1000 + ")");
                }
            }

            @Override
            public void onFinish() {
                // Restores the code button to clickable, with the blue background and its original
                // label, undoing startCountdown.
                codeButton.setClickable(true);
                codeButton.setBackgroundResource(R.drawable.pay_bg_3095fb_circle);
                codeButton.setText(getContext().getString(R.string.acquire) + getContext().getString(R.string.verificationCode));
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dialog_input_box_layout);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The cast truncates, so a 1080 pixel wide screen gives a 972 pixel dialog.
        params.width = (int) (0.9 * SignUtils.getScreenWidth(getContext()));
        getWindow().setAttributes(params);
        findLoadingViews();
        findViews();
        bindListeners();
        // fillViews must run after findViews, because it writes to every view that findViews looks
        // up.
        fillViews();
    }

    private void findViews() {
        titleView = findViewById(R.id.payInputTitle);
        closeLayout = findViewById(R.id.payInputClose);
        phoneInput = findViewById(R.id.payInputOneET);
        codeInput = findViewById(R.id.payInputTwoET);
        confirmButton = findViewById(R.id.payBtnInputClose);
        okButton = findViewById(R.id.payBtnInputOK);
        codeButton = findViewById(R.id.payBtnInputCode);
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        codeButton.setOnClickListener(clickListener);
        closeLayout.setOnClickListener(clickListener);
    }

    private void fillViews() {
        // The PayConfig phone hint is used when present, otherwise a built-in "please input phone
        // number" text.
        if (SignUtils.isEmpty(inputInfo.getPhoneHint()))
            phoneInput.setHint(getContext().getString(R.string.pleaseInput) + getContext().getString(R.string.phoneNum));
        else
            phoneInput.setHint(inputInfo.getPhoneHint());
        codeInput.setHint(getContext().getString(R.string.pleaseInput) + getContext().getString(R.string.verificationCode));
        codeButton.setText(getContext().getString(R.string.acquire) + getContext().getString(R.string.verificationCode));
        titleView.setText(inputInfo.getTitle());
        okButton.setText(inputInfo.getOkText());
        if (!SignUtils.isEmpty(inputInfo.getPhone()))
            phoneInput.setText(inputInfo.getPhone());
        if (inputInfo.isShowCancel()) {
            confirmButton.setText(inputInfo.getCancelText());
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
        if (inputInfo.isShowClose())
            closeLayout.setVisibility(View.VISIBLE);
        else
            closeLayout.setVisibility(View.GONE);
        // When the code row is hidden, the OK handler also skips the empty-code check.
        findViewById(R.id.payInputCodeLayout).setVisibility(inputInfo.isShowCode() ? View.VISIBLE : View.GONE);
        // All three flags follow isPhoneEditable, so a prefilled phone can be locked against
        // edits.
        phoneInput.setFocusable(inputInfo.isPhoneEditable());
        phoneInput.setFocusableInTouchMode(inputInfo.isPhoneEditable());
        phoneInput.setClickable(inputInfo.isPhoneEditable());
    }

    /**
     * Returns true only for a non-empty phone that passes SignUtils.isPhoneNumber. Otherwise it
     * puts the error on phoneInput, using the PayConfig hint as the empty-field message when one
     * is set.
     */
    public boolean validatePhone(String phone) {
        boolean valid = false;
        if (SignUtils.isEmpty(phone)) {
            if (SignUtils.isEmpty(inputInfo.getPhoneHint()))
                phoneInput.setError(getContext().getString(R.string.phoneNum) + getContext().getString(R.string.noEmpty));
            else
                phoneInput.setError(inputInfo.getPhoneHint());
        } else if (!SignUtils.isPhoneNumber(phone)) {
            phoneInput.setError(getContext().getString(R.string.phoneNum) + getContext().getString(R.string.noFormat));
        } else
            valid = true;
        return valid;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone;
            int id = v.getId();
            if (id == R.id.payInputClose) {
                callback.onClose();
                dismiss();
            } else if (id == R.id.payBtnInputClose) {
                // Calls onCancel but leaves the dialog open. The callback decides whether to
                // dismiss.
                callback.onCancel();
            } else if (id == R.id.payBtnInputOK) {
                // Clears errors from the last attempt so that only the current problems show.
                phoneInput.setError(null);
                codeInput.setError(null);
                phone = phoneInput.getText().toString();
                if (validatePhone(phone)) {
                    String code = codeInput.getText().toString();
                    // When the code row is hidden, onConfirm receives whatever the code field
                    // holds, often an empty string.
                    if (inputInfo.isShowCode() && SignUtils.isEmpty(code))
                        codeInput.setError(getContext().getString(R.string.verificationCode) + getContext().getString(R.string.noEmpty));
                    else
                        callback.onConfirm(phone, code);
                }
            } else if (id == R.id.payBtnInputCode) {
                phone = phoneInput.getText().toString();
                if (validatePhone(phone)) {
                    // The countdown does not start here. It starts only when request 2 returns res
                    // 1, or when the caller calls startCountdown.
                    callback.onSendCode(phone);
                }
            }
        }
    };

    public void startCountdown() {
        // The button is disabled and greyed even when the timer was already released by dismiss.
        // In that case nothing re-enables it.
        codeButton.setClickable(false);
        codeButton.setBackgroundResource(R.drawable.pay_bg_bbbbbb_circle);
        if (null != countDownTimer)
            countDownTimer.start();
    }

    @Override
    public void onResponseParsed(JSONObject result, String msg, int requestId, int res) {
        super.onResponseParsed(result, msg, requestId, res);
        try {
            // Each branch runs only while the dialog is showing and only for res 1. Other results
            // leave the dialog unchanged.
            if (2 == requestId && isShowing())
                if (1 == res) {
                    startCountdown();
                }
            if (1 == requestId && isShowing()) {
                if (1 == res) {
                    // Saves the current phone text under "name" through SpUtils before reporting
                    // success.
                    SpUtils.putString(getContext(), "name", phoneInput.getText().toString());
                    callback.onSuccess();
                    dismiss();
                }
            }
            if (11 == requestId && isShowing()) {
                if (1 == res) {
                    callback.onSuccess();
                    dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first. Then the timer is cancelled so no tick writes to codeButton
        // afterward, and the references are dropped.
        super.dismiss();
        if (null != countDownTimer)
            countDownTimer.cancel();
        countDownTimer = null;
        clickListener = null;
        callback = null;
    }

    public interface InputCallback {

        void onSuccess();

        void onClose();

        void onSendCode(String phone);

        void onConfirm(String phone, String code);

        void onCancel();
    }
}
