package com.telsavex.rtorrent16;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Finishes the welcome screen when {@code finishNow} is set, otherwise shows the next page.
 */
public final class FinishOrNextAction implements Function0 {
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
