/*
 * Turns horizontal flings on the welcome screen into page changes. A fling counts only when it
 * travels at least 64dp sideways and its horizontal speed is at least 1.5 times its vertical
 * speed. It then moves one page forward or back within the page list through showPage(target,
 * true), and returns true only when the page changed.
 */
package com.telsavex.rtorrent16;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.ui.UiFactory;
import kotlin.jvm.internal.Intrinsics;

public final class WelcomeSwipeListener extends GestureDetector.SimpleOnGestureListener {
    public final WelcomeActivity activity;
    public final FrameLayout layout;

    public WelcomeSwipeListener(WelcomeActivity activity, FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Intrinsics.checkNotNullParameter(e2, "e2");
        // The start event may be null; such flings are not handled.
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        UiFactory ui = activity.ui;
        if (ui == null) {
            Intrinsics.throwUninitializedPropertyAccessException("st");
            throw null;
        }
        // For example, with a vertical speed of 1000 the horizontal speed must reach at least
        // 1500.
        if (Math.abs(dx) < ui.dpToPx(64.0f) || Math.abs(velocityX) < Math.abs(velocityY) * 1.5f) {
            return false;
        }
        // A swipe toward the start edge moves forward; the edge flips in right-to-left layouts.
        boolean rtl = this.layout.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        boolean forward = rtl ? dx > 0.0f : dx < 0.0f;
        int current = activity.pageIndex;
        int target;
        // A forward fling on the last page and a backward fling on page 0 both return false; with
        // 3 pages at index 2, forward does nothing.
        if (forward && current < activity.pages.size() - 1) {
            target = current + 1;
        } else if (forward || current <= 0) {
            return false;
        } else {
            target = current - 1;
        }
        activity.showPage(target, true);
        return true;
    }
}
