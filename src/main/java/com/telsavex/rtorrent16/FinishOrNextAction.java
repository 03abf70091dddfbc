package com.telsavex.rtorrent16;

import kotlin.Unit;

/**
 * Finishes the welcome screen when {@code finishNow} is set, otherwise shows the next page.
 */
public final class FinishOrNextAction implements h4.Action {
	public final boolean finishNow;
	public final WelcomeActivity cx;

	public FinishOrNextAction(boolean finishNow, WelcomeActivity cx) {
		this.finishNow = finishNow;
		this.cx = cx;
	}

	@Override
	public Object invoke() {
		// This action never changes page itself; the index advances only through showPage.
		if (finishNow) cx.finish();
		else cx.showPage(cx.pager + 1, true);
		return Unit.INSTANCE;
	}
}
