/*
 * Binds a card in a bottom sheet that fills seven eighths of the screen height. Either a card
 * number is typed in, or an HTML page is shown in a WebView when setHtmlData is called before the
 * dialog is created. Next step encrypts the number and sends "bindCard" (request 14). The
 * response's tokenPay then decides the path: 0 loads the returned HTML and keeps orderId, and 2
 * passes the "tn" to onTnReceived. The app later reports its own result through submitBindResult
 * ("bindCB", request 15) with that tn. Pages in the WebView end the flow by calling Finish on the
 * bridge named "MyShare".
 */
package pay.winner.cn.payaslibrary.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;

import pay.winner.cn.payaslibrary.R;
import pay.winner.cn.payaslibrary.net.RequestSender;
import pay.winner.cn.payaslibrary.ui.RequestDialog;
import pay.winner.cn.payaslibrary.utils.CardNumberFormatWatcher;
import pay.winner.cn.payaslibrary.utils.LogUtils;
import pay.winner.cn.payaslibrary.utils.SignUtils;
import pay.winner.cn.payaslibrary.utils.ToastUtils;

public class CardTokenDialog extends RequestDialog implements CardNumberFormatWatcher.LengthListener {

    private EditText tokenInput;
    private WebView webView;
    private WebSettings webSettings;
    private ImageView closeButton;
    private BindCallback callback;
    private Button nextButton;
    /**
     * Holds the encrypted number returned by SignUtils, never the typed digits. It stays "" when
     * the page came from setHtmlData, because Next step is hidden in that mode.
     */
    private String cardNumber = "";
    private String deviceId, orderId = "", htmlData = "";
    /**
     * tokenPay is the bind path taken from the last request 14 response. resCode is the result
     * last passed to submitBindResult, which is checked when request 15 returns.
     */
    private int tokenPay = 0, resCode = 0;
    /**
     * hasHtml is read only in initWebView during onCreate, so setHtmlData has any effect only
     * before the dialog is first created. skipBind is read only when the page calls Finish.
     */
    private boolean hasHtml = false, skipBind = false;

    public CardTokenDialog(Context context, String deviceId, BindCallback bindCallback) {
        super(context, R.style.payTranscuteStyle);
        this.deviceId = deviceId;
        this.callback = bindCallback;
    }

    public void setHtmlData(String htmlData) {
        hasHtml = true;
        this.htmlData = htmlData;
    }

    public void setSkipBind(boolean skipBind) {
        this.skipBind = skipBind;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dialog_card_token_layout);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Integer division first: 1920 / 8 * 7 = 1680 pixels.
        params.height = SignUtils.getScreenHeight(getContext()) / 8 * 7;
        params.width = SignUtils.getScreenWidth(getContext());
        getWindow().setAttributes(params);
        findLoadingViews();
        findViews();
        // initWebView uses nextButton, so findViews must run first.
        initWebView();
        bindListeners();
    }

    private void findViews() {
        tokenInput = findViewById(R.id.payDCTokenInputET);
        closeButton = findViewById(R.id.payDCTokenClose);
        webView = findViewById(R.id.payDCTokenWebLayout);
        nextButton = findViewById(R.id.payDCTokenNextStep);
    }

    private void bindListeners() {
        tokenInput.addTextChangedListener(new CardNumberFormatWatcher(tokenInput, this));
        closeButton.setOnClickListener(clickListener);
        findViewById(R.id.payDCTokenBack).setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    private void initWebView() {
        webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Page scripts reach the JsBridge instance as the global MyShare and call
        // MyShare.Finish(state).
        webView.addJavascriptInterface(new JsBridge(), "MyShare");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Both checks are needed. Calling setHtmlData with an empty string sets hasHtml but still
        // falls back to the input form.
        if (hasHtml && !SignUtils.isEmpty(htmlData)) {
            findViewById(R.id.payDCTokenInputLayout).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
        } else {
            findViewById(R.id.payDCTokenInputLayout).setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.payDCTokenClose) {
                tokenInput.setText("");
            } else if (id == R.id.payDCTokenBack) {
                confirmExit();
            } else if (id == R.id.payDCTokenNextStep) {
                // Spaces added by CardNumberFormatWatcher are left to SignUtils. If encryption
                // yields an empty result, the next line returns and no request is sent.
                cardNumber = SignUtils.encryptCardNumber(getContext(), tokenInput.getText().toString().trim());
                if (SignUtils.isEmpty(cardNumber)) return;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("card", cardNumber);
                    jsonObject.put("did", deviceId);
                    RequestSender.sendRequest(14, getContext(), "bindCard", jsonObject, setOptions(true, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onResponseParsed(JSONObject result, String msg, int requestId, int res) {
        super.onResponseParsed(result, msg, requestId, res);
        // Responses that arrive after the dialog closed are ignored, so views and callbacks are
        // not touched.
        if (!isShowing()) return;
        if (14 == requestId) {
            if (1 == res) {
                try {
                    // optInt returns 0 when the key is missing, so a response without tokenPay
                    // takes the H5 path. Values other than 0 and 2 change nothing on screen.
                    tokenPay = result.optInt("tokenPay");
                    if (tokenPay == 0) { // h5绑卡
                        orderId = result.optString("orderId");
                        webView.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.GONE);
                        findViewById(R.id.payDCTokenInputLayout).setVisibility(View.GONE);
                        webView.loadDataWithBaseURL(null, result.optString("html"), "text/html", "UTF-8", null);
                    } else if (tokenPay == 2) { // app内绑卡
                        orderId = result.optString("tn");
                        // An empty tn shows a toast instead of calling the callback, and the
                        // dialog stays open.
                        if (!SignUtils.isEmpty(orderId)) {
                            callback.onTnReceived(orderId);
                        } else
                            ToastUtils.showToast(getContext(), getContext().getString(R.string.orderNo));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (15 == requestId)
            if (1 == res) {
                try {
                    // Only a resCode of 1 from the last submitBindResult counts as bound. Any
                    // other value leaves the dialog open even when the server call succeeded.
                    if (resCode == 1) {
                        callback.onCardBound(cardNumber + ";card");
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * 描述：主动调用接口--回传app内绑卡结果
     */
    public void submitBindResult(int res, boolean showLoading, boolean showTip) {
        try {
            // Stored before sending, because the request 15 response carries no result of its own
            // for this check.
            resCode = res;
            JSONObject jsonObject = new JSONObject();
            // orderId is the tn from the last request 14 response with tokenPay 2, or "" if none
            // arrived yet.
            jsonObject.put("tn", orderId);
            jsonObject.put("resCode", res);
            RequestSender.sendRequest(15, getContext(), "bindCB", jsonObject, setOptions(showLoading, showTip));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLengthChanged(int count) {
        // The clear button is visible only while the field has at least one character.
        if (count > 0)
            closeButton.setVisibility(View.VISIBLE);
        else
            closeButton.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        // peekDecorView returns null before the window has a decor view, and then there is no
        // token to hide the keyboard with.
        View v = getWindow().peekDecorView();
        if (null == v) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void confirmExit() {
        // While the input form is visible, back closes at once. When the WebView page is showing,
        // the user must confirm in a non-cancelable alert, and Cancel does nothing.
        if (findViewById(R.id.payDCTokenInputLayout).getVisibility() == View.VISIBLE) {
            hideKeyboard();
            dismiss();
            return;
        }
        // 弹出对话框，提示用户退出
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle);
        builder.setMessage(getContext().getString(R.string.addCardHint)).setCancelable(false)
                .setPositiveButton(getContext().getString(R.string.notarize), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideKeyboard();
                        dismiss();
                    }
                }).setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event counts, so holding the key does not stack confirmation
        // alerts. Returning true stops the default dismiss.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class JsBridge {

        @JavascriptInterface
        public void Finish(int state) {
            LogUtils.log("TAG", "state======" + state);
            // A state of 0 closes without any callback, and any other value counts as success.
            // With skipBind, onCardAdded is called. Otherwise onCardBound gets cardNumber +
            // ";card", which is just ";card" when the page came from setHtmlData.
            if (state != 0) {
                hideKeyboard();
                if (skipBind) {
                    callback.onCardAdded();
                } else
                    callback.onCardBound(cardNumber + ";card");
            }
            dismiss();
        }
    }

    public interface BindCallback {
        void onCardBound(String card);

        void onTnReceived(String tn);

        void onCardAdded();
    }
}
