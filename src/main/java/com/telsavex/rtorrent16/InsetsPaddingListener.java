package com.telsavex.rtorrent16;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

/**
 * Pads the view by the system bar, keyboard and display cutout insets and consumes them.
 */
public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
	@Override
	public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
		Insets i = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.ime() | WindowInsets.Type.displayCutout());
		v.setPadding(i.left, i.top, i.right, i.bottom);
		// Returning CONSUMED stops child views from receiving these insets, so only this view pads
		// for them.
		return WindowInsets.CONSUMED;
	}
}
