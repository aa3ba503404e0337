/*
 * Hosts one web page inside a management-center screen. It sets up a WebView with JavaScript,
 * zoom, file and content access and a "JsShare" bridge, then loads the given URL when the device
 * is online. The integer type chosen by the caller decides the title, bars, orientation and
 * transparency applied when the view is attached and when its content container becomes visible.
 * An inline WebViewClient filters navigation: some URLs drive the host activity instead of
 * loading, tel: links go to a dialer and other hosts open externally. File uploads start an
 * activity for result under one request code, and that result comes back only through
 * handleActivityResult; detaching destroys the WebView, so an instance cannot be shown again.
 */
package com.abc.sdk.login.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.thirdparty.WxStoreJsInterface;
import com.abc.sdk.utils.ResUtil;

@SuppressLint("NewApi")
public class BBSView extends BaseView {
    /**
     * Request code shared by every chooser this view starts; handleActivityResult ignores results
     * carrying any other code.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 298801;
    /**
     * Callback from onShowFileChooser that takes an array of URIs; it is set only while a chooser
     * is open and is nulled right after it receives a value.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Single-URI callback stored by the openFileChooser overloads; handleActivityResult uses it
     * only when filePathCallback is null.
     */
    private ValueCallback<Uri> uploadMessage;
    public WebView webView;
    LayoutInflater inflater;
    BaseActivity activity;
    public ProgressBar progressBar;
    /**
     * Replaced in the constructor by the display height in pixels; 1300 is only the value before
     * that.
     */
    private int screenHeight = 1300;
    private String url;
    /**
     * Holds one of the ManagementCenterActivity view constants; onAttachedToWindow and
     * onVisibilityChanged switch on it to style the host activity.
     */
    private int type = ManagementCenterActivity.viewBbs;

    public BBSView(BaseActivity activity, String url, int type) {
        super(activity, ResUtil.getLayoutId(activity.getBaseContext(), "abc_bbs_view"));
        this.type = type;
        this.activity = activity;
        this.url = url;
        inflater = LayoutInflater.from(getContext());
        // Reads the default display's metrics so screenHeight holds the real height in pixels.
        WindowManager window = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(outMetrics);

        screenHeight = outMetrics.heightPixels;
        webView = (WebView) mainView.findViewById(ResUtil.getId(getContext(), "abc_bbs_webview"));
        webView.setBackgroundColor(Color.parseColor("#fff2ebdc"));
        // LOAD_NO_CACHE makes every load fetch from the network instead of the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (type != ManagementCenterActivity.viewBbs && type != ManagementCenterActivity.viewWxStore) {
            progressBar = (ProgressBar) mainView.findViewById(ResUtil.getId(getContext(), "abc_bbs_pbar"));
        } else {
            progressBar = (ProgressBar) mainView.findViewById(ResUtil.getId(getContext(), "abc_bbs_pbar"));

        }
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();

        webView.getSettings().setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webView.requestFocus();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts can reach this bridge object under the name "JsShare", which works together
        // with JavaScript being enabled above.
        WxStoreJsInterface wxInterface = new WxStoreJsInterface(this.activity);
        webView.addJavascriptInterface(wxInterface, "JsShare");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // When the finished page matches one of the three listed portal addresses, the
                // activity's bottom bar is hidden; any other page shows it again, and host
                // activities other than ManagementCenterActivity are left alone.
                if (url.contains("www.portal.example/sdkv2") || url.contains("kf.portal.example") || url.contains("kf2.portal.example")) {
                    if (BBSView.this.activity instanceof ManagementCenterActivity)
                        ((ManagementCenterActivity) BBSView.this.activity).showBottomBar(false);

                } else {
                    if (BBSView.this.activity instanceof ManagementCenterActivity)
                        ((ManagementCenterActivity) BBSView.this.activity).showBottomBar(true);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Branch order matters: the specific service and account paths are tested before
                // tel: and the host check, so they are handled even when their host differs from
                // the start URL. If the activity is not a ManagementCenterActivity, these first
                // two branches fall through to loading the URL in this view.
                if (url.contains("kf.service.example/wap")) {
                    if (BBSView.this.activity instanceof ManagementCenterActivity) {
                        // History is cleared and the activity's back navigation runs; returning
                        // false then leaves the WebView to load the URL by itself.
                        webView.clearHistory();
                        ((ManagementCenterActivity) BBSView.this.activity).onBackPressed();
                        return false;
                    }
                } else if (url.contains("www.service.example/sdktest/accountmodify")) {
                    if (BBSView.this.activity instanceof ManagementCenterActivity) {
                        ((ManagementCenterActivity) BBSView.this.activity).showView(ManagementCenterActivity.viewAccountAlt);
                        return true;
                    }
                } else if (url.startsWith("tel:")) {
                    try {
                        // ACTION_VIEW with a tel: URI hands the number to a dialer app; if
                        // starting it fails, returning false lets the WebView handle the URL
                        // itself.
                        Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        BBSView.this.activity.startActivity(dial);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                } else if (!TextUtils.equals(Uri.parse(BBSView.this.url).getHost(), Uri.parse(url).getHost())) {
                    // an outside site opens in the browser, away from this view's JsShare bridge
                    try {
                        BBSView.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                    }
                    // True is returned even when no app could open the link, so a page on a
                    // different host is never loaded here.
                    return true;
                }
                // Same-host links are loaded explicitly into this view; returning true stops the
                // WebView from also loading them by default.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setWebChromeClient(new ABCWebChromeClient());

        // Being offline at construction time means a toast and no load; nothing here retries when
        // the network comes back.
        if (!NetworkUtil.isConnected(getContext())) {
            this.activity.showToastMsg(MessageUtil.getString(getContext(), ResUtil.getStringId(getContext(), "abc_no_netwrok_connected")));
        } else {
            // A null or empty URL also skips loading, leaving only the background colour set
            // above.
            if (url == null || "".equals(url))
                ;
            else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Builds the URI array for the multi-file callback; a cancelled result or a missing intent
     * delivers null, which the page reads as no selection. With several picks, each ClipData
     * item's URI fills the array in order, and when the intent also has a data string, a
     * one-element array built from it replaces that list. Example: three images in ClipData and no
     * data string give an array of length three.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is always answered and then cleared, so the next onShowFileChooser starts
        // from a null field.
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    /**
     * Routes a chooser result to whichever callback is waiting, preferring the array callback from
     * onShowFileChooser over the single-URI one. Results with another request code, or arriving
     * when neither callback is set, are ignored; on the single-URI path a cancelled result or
     * missing intent yields null.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (uploadMessage == null && filePathCallback == null)
                return;
            Uri result = data == null || resultCode != this.activity.RESULT_OK ? null
                    : data.getData();

            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                // Clearing the field after use keeps a later result from reaching a callback that
                // was already answered.
                uploadMessage = null;
            }
        }
    }

    public int getType() {
        return type;
    }

    @Override
    protected void onAttachedToWindow() {
        // The title bar is shown first as the default; several cases below hide it again.
        activity.showTitleBar(true);
        String title = null;
        switch (type) {
            case ManagementCenterActivity.viewCustomerServiceWeb:
                title = MessageUtil.getString(getContext(), ResUtil.getStringId(getContext(), "abc_dragon_cust"));
                if (url.contains("http://") || url.contains("https://")) {
                    activity.showTitleBar(false);
                }
                // Portrait is forced for customer-service pages unless the URL contains "qrcode",
                // and only when the orientation is not already portrait.
                if (!url.contains("qrcode")
                        && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;

            case ManagementCenterActivity.viewWeixinService:
                title = MessageUtil.getString(getContext(), ResUtil.getStringId(getContext(), "abc_mc_s_1"));
                activity.showTitileCloseButton(true);
                break;
            case ManagementCenterActivity.viewUserCenter:
            case ManagementCenterActivity.viewGameZone:
            case ManagementCenterActivity.viewMessage:
            case ManagementCenterActivity.viewNew:
                // shown as a transparent dialog without title and bottom bar
                activity.showTitleBar(false);
                activity.showBottomBar(false);
                // Along with the dialog theme, this view, the main view and the WebView each get a
                // transparent background, and postInvalidate schedules a redraw with the new
                // colours.
                this.setBackgroundColor(MessageUtil.getColor(getContext(), android.R.color.transparent));

                activity.setTheme(ResUtil.getStyleId(activity, "abc_DialogTheme"));
                mainView.setBackgroundColor(MessageUtil.getColor(getContext(), android.R.color.transparent));
                webView.setBackgroundColor(MessageUtil.getColor(getContext(), android.R.color.transparent));
                this.postInvalidate();
                break;
            case ManagementCenterActivity.viewWxStore:
                activity.showTitleBar(false);
                activity.showBottomBar(true);
                // The store page forces landscape, changing the orientation only when it is not
                // landscape already.
                if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                title = MessageUtil.getString(getContext(), ResUtil.getStringId(getContext(), "abc_dragon_wxstore"));
                break;
            default:
                title = MessageUtil.getString(getContext(), ResUtil.getStringId(getContext(), "abc_m_title_bbs"));
                activity.showTitileCloseButton(true);
                break;
        }
        // title is still null for the dialog-style types, which pass it here with VISIBLE all the
        // same.
        activity.setTitleDesc(View.VISIBLE, title);

        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtil.log("BBSView onDetachedFromWindow() called");
        // On leaving, the window goes back to fullscreen, and the close button, title bar and
        // title text are hidden, undoing what onAttachedToWindow set.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.showTitileCloseButton(false);
        activity.showTitleBar(false);
        activity.setTitleDesc(View.GONE, "");
        // 清除webview数据
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        // clearCache(true) also removes disk files; the two database deletes follow, and destroy
        // has to come last because the WebView cannot be used after it.
        webView.clearCache(true);
        this.getContext().deleteDatabase("webview.db");
        this.getContext().deleteDatabase("webviewCache.db");
        webView.destroy();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Styling is re-applied only when the container with id abc_webview_content becomes
        // visible. The user-center, game-zone and message types get the dialog theme, transparent
        // backgrounds and a hidden bottom bar, the store type gets its bottom bar back, and other
        // types are left unchanged.
        if (visibility == View.VISIBLE) {
            if (changedView.getId() == ResUtil.getId(getContext(), "abc_webview_content")) {
                switch (type) {
                    case ManagementCenterActivity.viewUserCenter:
                    case ManagementCenterActivity.viewGameZone:
                    case ManagementCenterActivity.viewMessage:
                        activity.setTheme(ResUtil.getStyleId(activity, "abc_DialogTheme"));
                        mainView.setBackgroundColor(MessageUtil.getColor(changedView.getContext(), android.R.color.transparent));
                        webView.setBackgroundColor(MessageUtil.getColor(changedView.getContext(), android.R.color.transparent));
                        activity.showBottomBar(false);
                        break;

                    case ManagementCenterActivity.viewWxStore:
                        activity.showBottomBar(true);
                        break;
                }
            }
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Shows page loading progress and opens file choosers for the web page.
     */
    class ABCWebChromeClient extends WebChromeClient {

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Do not load pages with certificate errors
            handler.cancel();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is shown on every progress report and hidden at 100, so a page that has
            // reached 60 shows a bar at 60 until loading completes.
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(newProgress);
            // At progress 1 the WebView's layout height is set to MATCH_PARENT so it fills its
            // parent as loading begins.
            if (newProgress == 1) {
                ViewGroup.LayoutParams lp = webView.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                webView.setLayoutParams(lp);
            }
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                       String capture) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_REQUEST_CODE);

        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallbackLocal, WebChromeClient.FileChooserParams fileChooserParams) {
            // A previous callback that is still waiting is answered with null first, because only
            // one array callback can be held and a replaced one would otherwise never get a value.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            filePathCallback = filePathCallbackLocal;

            // The intent is built from the page's own chooser parameters, such as its accepted
            // types.
            Intent intent = fileChooserParams.createIntent();
            try {
                activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                filePathCallback = null;
                Toast.makeText(activity.getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
        }

        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_REQUEST_CODE);
        }

    }

}
