/*
 * Provides a LinearLayout base for SDK screens that wraps one content view, kept in mainView, and
 * also handles clicks. Each constructor either inflates a layout or takes views it is given, sets
 * their layout params and adds them as children. One variant centres the content and pads it down
 * from the top of the screen. Subclasses may override onStateChanged and canClose.
 */
package com.abc.sdk.common.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.abc.sdk.common.util.LogUtil;

public abstract class BaseView extends LinearLayout implements View.OnClickListener {
    LayoutInflater layoutInflater;
    public View mainView;
    
    public BaseView(Context context) {
        super(context);
    }
    
    /**
     * Inflating with no parent drops the root's own layout attributes, so the explicit
     * MATCH_PARENT params make the content fill this view.
     */
    public BaseView(Context context, int viewId) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        mainView = layoutInflater.inflate(viewId, null);
        mainView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    /**
     * Pads the content down from the top. Type 0 uses half the space left by the inflated view's
     * measured height, and type 1 uses half the space left by the height argument. For example, a
     * 1920 px screen and a measured height of 600 give a top padding of (1920 - 600) / 2 = 660.
     * Any other type adds no padding, and so does a measured height that is not below the screen
     * height.
     */
    public BaseView(Context context, int viewId, int width, int height, int type) {
        super(context);
        
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        
        layoutInflater = LayoutInflater.from(context);
        mainView = layoutInflater.inflate(viewId, null);
        mainView.setLayoutParams(new LayoutParams(width, height));
        // UNSPECIFIED specs measure the inflated layout at its natural size, whatever width and
        // height were passed.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mainView.measure(w, h);
        int mHeight = mainView.getMeasuredHeight();
        int mWidth = mainView.getMeasuredWidth();
        
        // This is the screen height in pixels from the default display, and it is used only for
        // the padding below.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int windowHeight = metrics.heightPixels;
        
        Log.e("real view data", width + "   .....   " + height);
        Log.e("measure data", mWidth + "   :   " + mHeight);
        if (windowHeight > mHeight) {
            if (type == 0) {
                setPadding(0, (windowHeight - mHeight) / 2, 0, 0);
            } else if (type == 1) {
                setPadding(0, (windowHeight - height) / 2, 0, 0);
            }
        }
        LogUtil.debug("loginView - width=" + mWidth + ",height=" + mHeight);
        
        addView(mainView);
    }
    
    /**
     * Wraps a view that is already built so that it fills this layout.
     */
    public BaseView(Context context, View mainView) {
        super(context);
        this.mainView = mainView;
        this.mainView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(this.mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    /**
     * topView is added first at its natural height, and mainView goes below it. The order of the
     * addView calls sets the order on screen.
     */
    public BaseView(Context context, View topView, View mainView) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.addView(topView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.mainView = mainView;
        this.mainView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(this.mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    /**
     * Adds the web view after any children already present and makes it the new mainView
     * reference.
     */
    public void setMainViewAsWebView(WebView v) {
        this.setOrientation(LinearLayout.VERTICAL);
        mainView = v;
        addView(mainView);
    }
    
    /**
     * This is a default hook with no behaviour; subclasses override it to react to a state change.
     */
    public void onStateChanged(boolean cancelled) {
        
    }
    
    /**
     * Returns false by default; subclasses return true when the view may be closed.
     */
    public boolean canClose() {
        return false;
    }
}
