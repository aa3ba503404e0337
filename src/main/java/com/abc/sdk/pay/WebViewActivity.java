/*
 * Hosts a pay page in a WebView with JavaScript on, and turns the page's final navigation into one
 * Message for the caller. start keeps the handler and the what value in static fields before the
 * activity launches; onCreate reads url and title from the Intent. The close button, the back key
 * and any link with a pay_result parameter all end in postResult. postResult sends at most one
 * message per instance and always finishes.
 */
package com.abc.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.abc.sdk.utils.ResUtil;

/**
 * Shows a pay page. The page ends by going to an address that carries "pay_result" (e.g.
 * ...?pay_result=success); that word, or "cancel" when the user closes the page first, is posted
 * once to the handler given to open/start as a Message (what, obj = word).
 */
public class WebViewActivity extends Activity {
    private static Handler resultHandler;
    private static int resultWhat;

    private boolean resultPosted = false;

    public static void open(Activity activity, Handler handler, int what, String url, String title) {
        start(activity, handler, what, url, title, 0, "", 0);
    }

    public static void start(Activity activity, Handler handler, int what, String url, String title,
                             int type, String orderId, int chargeType) {
        // These are static so the new activity instance, which gets only the Intent, can reach the
        // caller's handler.
        resultHandler = handler;
        resultWhat = what;
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "abc_pay_webview"));
        ((TextView) findViewById(ResUtil.getId(this, "abc_pay_title"))).setText(getIntent().getStringExtra("title"));
        findViewById(ResUtil.getId(this, "abc_pay_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postResult("cancel");
            }
        });
        WebView webView = (WebView) findViewById(ResUtil.getId(this, "abc_pay_web"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // getQueryParameter throws on opaque URIs such as mailto:, so those load normally.
                // A pay_result parameter, whatever its value, stops the load and becomes the
                // result word.
                String result = uri.isHierarchical() ? uri.getQueryParameter("pay_result") : null;
                if (result == null) {
                    return false;
                }
                postResult(result);
                // Returning true keeps the WebView from loading the result address itself.
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        postResult("cancel");
    }

    private void postResult(String result) {
        // resultPosted stops a second message, for example when back follows a result, while
        // finish() still runs each time.
        if (!resultPosted && resultHandler != null) {
            resultPosted = true;
            resultHandler.obtainMessage(resultWhat, result).sendToTarget();
        }
        finish();
    }
}
