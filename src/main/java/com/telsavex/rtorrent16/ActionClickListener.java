package com.telsavex.rtorrent16;

import android.view.View;
import kotlin.jvm.functions.Function0;

/**
 * Click listener that runs its action; {@code kind} only tells the call sites apart.
 */
public final class ActionClickListener implements View.OnClickListener {
	public final int kind;
	public final Function0 action;

	public ActionClickListener(int kind, Function0 action) {
		this.kind = kind;
		this.action = action;
	}

	@Override
	public void onClick(View v) {
		// Every branch invokes the same action, so any kind value, including unknown ones, behaves
		// the same.
		switch (kind) {
			case 0:
				action.invoke();
				break;
			case 1:
				action.invoke();
				break;
			case 2:
				action.invoke();
				break;
			case 3:
				action.invoke();
				break;
			default:
				action.invoke();
				break;
		}
	}
}
