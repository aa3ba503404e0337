package com.abc.sdk.login.views;

import android.view.View;
import android.widget.ImageView;

/**
 * Marks an input's icon selected while the input has focus.
 */
public class IconFocusListener implements View.OnFocusChangeListener {
	private final ImageView icon;

	public IconFocusListener(ImageView icon) {
		this.icon = icon;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		icon.setSelected(hasFocus);
	}
}
