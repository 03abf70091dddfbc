package com.telsavex.rtorrent16;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Finishes the welcome screen when {@code finishNow} is set, otherwise shows the next page.
 */
public final class FinishOrNextAction implements Function0 {
	public final boolean finishNow;
	public final WelcomeActivity activity;

	public FinishOrNextAction(boolean finishNow, WelcomeActivity activity) {
		this.finishNow = finishNow;
		this.activity = activity;
	}

	@Override
	public Object invoke() {
		// This action never changes page itself; the index advances only through showPage.
		if (finishNow) activity.finish();
		else activity.showPage(activity.pageIndex + 1, true);
		return Unit.INSTANCE;
	}
}
