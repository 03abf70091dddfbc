package com.telsavex.rtorrent16;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.ui.UiFactory;

/**
 * Opens a URL in a browser; failures are ignored.
 */
public final class UrlOpenListener implements View.OnClickListener {
	public final UiFactory holder;
	public final String url;

	public UrlOpenListener(UiFactory holder, String url) {
		this.holder = holder;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		// The cast requires holder.context to be a ThemedActivity; a ClassCastException there is
		// also caught and ignored.
		try {
			((ThemedActivity) holder.context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
		} catch (Exception e) {
			// no app can open the link
		}
	}
}
