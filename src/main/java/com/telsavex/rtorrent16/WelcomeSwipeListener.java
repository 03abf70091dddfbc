package com.telsavex.rtorrent16;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.ui.UiFactory;
import kotlin.jvm.internal.Intrinsics;

/**
 * Turns a horizontal fling into a page change on the welcome screen.
 */
public final class WelcomeSwipeListener extends GestureDetector.SimpleOnGestureListener {
    public final WelcomeActivity activity;
    public final FrameLayout layout;

    public WelcomeSwipeListener(WelcomeActivity welcomeActivity, FrameLayout frameLayout) {
        this.activity = welcomeActivity;
        this.layout = frameLayout;
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent e2, float f, float f2) {
        Intrinsics.checkNotNullParameter(e2, "e2");
        if (motionEvent == null) {
            return false;
        }
        float x = e2.getX() - motionEvent.getX();
        UiFactory st = activity.s;
        if (st == null) {
            Intrinsics.throwUninitializedPropertyAccessException("st");
            throw null;
        }
        // Swipes shorter than 64dp, or flings not at least 1.5 times faster across than down, are
        // ignored. For example, 300 px/s across with 250 px/s down fails.
        if (Math.abs(x) < st.dpToPx(64.0f) || Math.abs(f) < Math.abs(f2) * 1.5f) {
            return false;
        }
        // A swipe toward the start edge moves forward; the edge flips in right-to-left layouts.
        boolean z = this.layout.getLayoutDirection() == 1;
        boolean z2 = z ? x > 0.0f : x < 0.0f;
        WelcomeActivity welcomeActivity = activity;
        int i = welcomeActivity.pager;
        int i2;
        // Pages do not wrap: going forward from the last page or back from the first returns
        // false.
        if (z2 && i < welcomeActivity.pages.size() - 1) {
            i2 = i + 1;
        } else if (z2 || i <= 0) {
            return false;
        } else {
            i2 = i - 1;
        }
        welcomeActivity.showPage(i2, true);
        return true;
    }
}
