package com.telsavex.rtorrent16;

import kotlin.jvm.functions.Function1;

/**
 * Converts a dp value to whole pixels with the welcome screen's {@code ui};
 * {@code mode} only tells the call sites apart.
 */
public final class FloatToIntMapper implements Function1 {
	public final int mode;
	public final WelcomeActivity cx;

	public FloatToIntMapper(WelcomeActivity cx, int mode) {
		this.mode = mode;
		this.cx = cx;
	}

	@Override
	public Object invoke(Object v) {
		float value = (Float) v;
		switch (mode) {
			case 0:
				// The cast truncates toward zero, so 2.7 px becomes 2; both modes convert the same
				// way.
				return (int) cx.ui.dpToPx(value);
			default:
				return (int) cx.ui.dpToPx(value);
		}
	}
}
