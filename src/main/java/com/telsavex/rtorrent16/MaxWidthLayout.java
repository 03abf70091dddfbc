/*
 * Clamps a LinearLayout's width to maxWidth pixels, leaving narrower specs and the height alone.
 */
package com.telsavex.rtorrent16;

import android.widget.LinearLayout;

/** A LinearLayout whose width is clamped to {@code maxWidth}. */
public final class MaxWidthLayout extends LinearLayout {
	public final int maxWidth;

	public MaxWidthLayout(PanelActivity cx, int maxWidth) {
		super(cx);
		this.maxWidth = maxWidth;
	}

	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		int w = MeasureSpec.getSize(widthSpec);
		// A 1200 px spec with maxWidth 800 becomes EXACTLY 800.
		if (w > maxWidth) {
			widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthSpec, heightSpec);
	}
}
