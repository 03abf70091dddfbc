package com.telsavex.rtorrent16;

import kotlin.jvm.internal.Intrinsics;

/**
 * Receives the page's dark-mode script result: when it changed, the insets are
 * applied again, otherwise the panel is refreshed.
 */
public final class DarkModeCallback implements android.webkit.ValueCallback<String> {
	public final PanelActivity panel;

	public DarkModeCallback(PanelActivity panel) {
		this.panel = panel;
	}

	@Override
	public void onReceiveValue(String raw) {
		// The script result arrives as JSON text, so only the exact string true turns dark mode
		// on; null or anything else means off.
		boolean dark = Intrinsics.areEqual(raw, "true");
		if (dark != panel.darkMode) {
			panel.darkMode = dark;
			panel.root.requestApplyInsets();
		} else {
			panel.applyInset();
		}
	}
}
