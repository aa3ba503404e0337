/*
 * Dialog base class that doubles as a NoHttp response listener: the same instance is passed as the
 * listener for its requests and shows and hides its loading layout around each one. Every
 * successful reply is checked before the subclass hook onResponseParsed: it may toast a decoded
 * "tip", save a "token", and on ret -1 dismiss the dialog and broadcast "BASEACTIONEXIT", which
 * BasePayActivity turns into a fresh login. Failures turn the NoHttp exception type into a string
 * resource and show it as a toast. Subclasses call bindViews and findLoadingViews once their
 * layout is set; until then the loading calls do nothing.
 */
package pay.winner.cn.payaslibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.NotFoundCacheError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.net.ProtocolException;
import java.net.URLDecoder;

import org.json.JSONObject;

import pay.winner.cn.payaslibrary.R;
import pay.winner.cn.payaslibrary.utils.LogUtils;
import pay.winner.cn.payaslibrary.utils.SignUtils;
import pay.winner.cn.payaslibrary.utils.SpUtils;
import pay.winner.cn.payaslibrary.utils.ToastUtils;

public class RequestDialog extends Dialog implements OnResponseListener {
    /**
     * Tips default to on and loading to off; setOptions replaces both.
     */
    private boolean showTip = true;
    private boolean showLoading;
    private LinearLayout loadingLayout;
    private ProgressBar loadingProgress;
    /**
     * Holds the text of the last failure that was shown as a toast, and stays "" until then.
     */
    public String errorMessage = "";
    public RelativeLayout failLoadLayout;

    public RequestDialog(Context context) {
        super(context);
    }

    public RequestDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RequestDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The layout must contain btn_anew, because its listener is set without a null check.
     */
    public void bindViews() {
        failLoadLayout = (RelativeLayout) findViewById(R.id.fail_load_layout);
        findViewById(R.id.btn_anew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClick(v);
            }
        });
    }

    /**
     * Hook for subclasses; empty here.
     */
    public void onRetryClick(View v) {
    }

    public void findLoadingViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.payLoadingLayout);
        loadingProgress = (ProgressBar) findViewById(R.id.payLoading);
    }

    /**
     * 显示弹出层。
     */
    public void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏弹出层。
     */
    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 释放动画。
     */
    public void releaseProgress() {
        // Drops the spinner drawable and then the reference, so later calls do nothing. dismiss
        // calls it.
        if (loadingProgress != null) {
            loadingProgress.setIndeterminateDrawable(null);
        }
        loadingProgress = null;
    }

    /**
     * Returns this so the dialog can be passed straight in as the request listener, as in
     * setOptions(true, true). The flags stay in effect for later requests until they are set
     * again.
     */
    public OnResponseListener setOptions(boolean showLoading, boolean showTip) {
        this.showLoading = showLoading;
        this.showTip = showTip;
        return this;
    }

    @Override
    public void onStart(int what) {
        try {
            // Loading is shown only when requested, but onFinish hides it every time.
            if (showLoading) {
                showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSucceed(int what, Response response) {
        // The response body is expected to be a String.
        String result = (String) response.get();
        try {
            LogUtils.log("请求下来的数据==" + result);
            // A reply that arrives after the dialog closes is logged only: no tip, ret check,
            // token or onResponseParsed.
            if (!isShowing()) {
                return;
            }
            JSONObject jsonObject = new JSONObject(result);

            if (showTip) {
                String tip = jsonObject.optString("tip");
                if (!SignUtils.isEmpty(tip)) {
                    // The tip is URL-decoded as UTF-8 here and passed through SignUtils.urlDecode
                    // before the toast.
                    tip = URLDecoder.decode(tip, "UTF-8");
                    ToastUtils.showToast(getContext(), SignUtils.urlDecode(tip));
                }
            }

            // optInt gives 0 when "ret" is absent or not a number, so only an explicit -1 triggers
            // the exit.
            int ret = jsonObject.optInt("ret");
            if (ret == -1) {
                // Handling continues after the dismiss and broadcast, so the token is still saved
                // and onResponseParsed still runs with ret -1.
                this.dismiss();
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("BASEACTIONEXIT"));
            }

            String token = jsonObject.optString("token");
            // A missing or empty token leaves the stored "token" unchanged.
            if (!SignUtils.isEmpty(token)) {
                SpUtils.putString(getContext(), "token", token);
            }
            // Exceptions thrown by the subclass hook are caught and printed below.
            onResponseParsed(jsonObject, result, what, ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int what, Response response) {
        try {
            // With tips off or the dialog hidden, nothing is shown and errorMessage keeps its old
            // value.
            if (showTip && isShowing()) {
                Exception exception = response.getException();
                exception.printStackTrace();
                if (exception instanceof NetworkError) {
                    errorMessage = getContext().getString(R.string.checkNetwork);
                } else if (exception instanceof TimeoutError) {
                    errorMessage = getContext().getString(R.string.networkTimeout);
                } else if (exception instanceof UnKnownHostError) {
                    errorMessage = getContext().getString(R.string.ERRORServerFound);
                } else if (exception instanceof URLError) {
                    errorMessage = getContext().getString(R.string.urlError);
                } else if (exception instanceof NotFoundCacheError) {
                    errorMessage = getContext().getString(R.string.NoCacheFound);
                } else if (exception instanceof ProtocolException) {
                    errorMessage = getContext().getString(R.string.protocolError);
                } else {
                    // Any other exception type gets the network-check text followed by "01", which
                    // sets it apart from the NetworkError message.
                    errorMessage = getContext().getString(R.string.checkNetwork) + "01";
                }
                ToastUtils.showToast(getContext(), errorMessage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onFinish(int what) {
        try {
            // Hides the loading layout whether or not onStart showed it.
            hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求成功解析完数据的回调。
     *
     * @param jsonObject 服务器返回的JSON对象。
     * @param result     原始数据。
     * @param what       请求标记。
     * @param ret        返回的ret字段。
     */
    public void onResponseParsed(JSONObject jsonObject, String result, int what, int ret) {
    }

    @Override
    public void dismiss() {
        // After dismissal the spinner drawable is released, but showLoading still toggles the
        // layout.
        super.dismiss();
        releaseProgress();
    }
}
