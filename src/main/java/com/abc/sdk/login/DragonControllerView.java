package com.abc.sdk.login;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.widget.TextView;

import com.abc.sdk.common.util.LogUtil;
import com.abc.sdk.utils.ResUtil;

/**
 * 浮动球: a ball in its own overlay window, made from the context given to getInstance. A tap
 * opens the ControllerMenu beside it, or closes it while it is open.
 */
public class DragonControllerView extends TextView implements View.OnClickListener {

	private static DragonControllerView instance = null;

	/**
	 * Set by showDragonController(..., isConfigStart); while true, every show shakes the ball.
	 */
	private static boolean isShake = false;

	private WindowManager windowManager;

	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

	private ControllerMenu menu = null;

	private boolean shown = false;

	/**
	 * One ball at a time. A call with another context builds a new ball and first takes the old one
	 * off the screen.
	 */
	public static DragonControllerView getInstance(Context context) {
		if (instance == null || instance.getContext() != context) {
			if (instance != null) {
				instance.hide();
			}
			instance = new DragonControllerView(context);
		}
		return instance;
	}

	public static void setIsshake(boolean shake) {
		isShake = shake;
	}

	private DragonControllerView(Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		setBackgroundResource(ResUtil.getDrawableId(context, "abc_dragon_ball"));
		setText(ResUtil.getStringId(context, "abc_float_ball"));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setOnClickListener(this);

		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Same window kind as ControllerMenu: only TYPE_APPLICATION_OVERLAY is allowed from API 26.
		layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.format = PixelFormat.RGBA_8888;
	}

	/**
	 * Adds the ball at (x, y) from the top-left of the screen, and does nothing while it is shown.
	 * Without the overlay grant the window is refused and the ball stays off.
	 */
	public void show(int x, int y) {
		if (shown) {
			return;
		}
		layoutParams.x = x;
		layoutParams.y = y;
		try {
			windowManager.addView(this, layoutParams);
			shown = true;
		} catch (RuntimeException e) {
			// BadTokenException or SecurityException: the demo calls this in every onResume.
			LogUtil.log("DragonControllerView.show() refused: " + e);
			return;
		}
		if (isShake) {
			ObjectAnimator shake = ObjectAnimator.ofFloat(this, "translationX", 0, 10);
			shake.setDuration(600);
			shake.setInterpolator(new CycleInterpolator(3));
			shake.start();
		}
	}

	/**
	 * Takes the menu and the ball off the screen.
	 */
	public void hide() {
		removeMenu();
		if (shown) {
			shown = false;
			windowManager.removeView(this);
		}
	}

	/**
	 * Takes the menu off the screen; the next tap on the ball opens it again.
	 */
	public void removeMenu() {
		if (menu != null) {
			menu.hide();
		}
	}

	@Override
	public void onClick(View v) {
		if (menu != null && ControllerMenu.visible) {
			removeMenu();
			return;
		}
		if (menu == null) {
			menu = new ControllerMenu(this, windowManager);
		}
		menu.refreshItemVisibility();
		// Right of the ball, or left of it when the strip would run off the screen.
		int left = layoutParams.x + getWidth();
		if (left + menu.contentWidth > getResources().getDisplayMetrics().widthPixels) {
			left = Math.max(0, layoutParams.x - menu.contentWidth);
		}
		menu.show(left, layoutParams.y);
	}
}
