/*
 * Onboarding screen built once in onCreate and refilled by showPage for each page. onCreate lays
 * out a scroll view holding a centered column of capped width, pins a skip button over it at the
 * top end, then shows the restored or first page. showPage clears the column and adds the page
 * graphic, title, body, note, page dots and a next-or-done row, plus a demo entry while no pairing
 * is stored. Pages change by swipe through a GestureDetector fed every touch, by back to step to
 * the previous page, and by the action row.
 */
package com.telsavex.rtorrent16;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import app.ui.UiFactory;
import app.util.CommonUtilsKt;
import app.util2.AppUtils;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

/**
 * Onboarding screen that shows one page at a time, in list order. The current index lives in
 * pageIndex and is saved under "page" so a rotation or restore reopens the same page.
 */
public final class WelcomeActivity extends ThemedActivity {
    public static int placeholderCode;

    /**
     * Order of these entries is the order users wade through the pages.
     */
    public final List pages = CollectionsKt.listOf(new WelcomePage[]
            {
                new WelcomePage(true, R.mipmap.ic_launcher_round, R.string.welcome_1_title, R.string.welcome_1_body, R.string.welcome_1_note),
                new WelcomePage(false, R.drawable.ic_scan_qr, R.string.welcome_2_title, R.string.welcome_2_body, R.string.welcome_2_note),
                new WelcomePage(false, R.drawable.ic_settings, R.string.welcome_3_title, R.string.welcome_3_body, R.string.welcome_3_note)
            });

    public UiFactory ui;
    public LinearLayout col;
    public Button skipBtn;

    public GestureDetector swipe;
    /**
     * Index into pages; showPage calls pages.get on it, so it must stay between 0 and pages.size()
     * - 1.
     */
    public int pageIndex;
    public static final int FIRST_PAGE = 0;
    /**
     * Non-null exactly while a back callback is registered on API 33+.
     */
    public BackInvokedListener backCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NasClient.INSTANCE.applyLanguage(this);

        if (savedInstanceState != null) {
            // A restored index is clamped to the list, so a saved 5 with three pages becomes 2.
            pageIndex = RangesKt.coerceIn(savedInstanceState.getInt("page"), 0, pages.size() - 1);
        } else {
            pageIndex = 0;
        }

        ui = new UiFactory(this);
        FloatToIntMapper dp = new FloatToIntMapper(this, 1);

        // Single centered column throughout
        int maxWidth = Math.min(getResources().getConfiguration().screenWidthDp - 48, 440);

        col = new LinearLayout(this);
        col.setOrientation(LinearLayout.VERTICAL);

        LinearLayout center = new LinearLayout(this);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER_HORIZONTAL);
        // The spacers of 56 and 24 base height split any spare height 0.8 to 1.2, so 40% of it
        // goes above the column and the column sits a little above center.
        center.addView(new View(this),
                new LinearLayout.LayoutParams(0, ((Number) dp.invoke(56f)).intValue(), 0.8f));
        center.addView(col,
                new LinearLayout.LayoutParams(((Number) dp.invoke((float) maxWidth)).intValue(),
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        center.addView(new View(this),
                new LinearLayout.LayoutParams(0, ((Number) dp.invoke(24f)).intValue(), 1.2f));

        FrameLayout root = new FrameLayout(this);

        ScrollView scroll = new ScrollView(this);
        // fillViewport stretches the content to the screen height, which gives the weighted
        // spacers spare space to share.
        scroll.setFillViewport(true);
        scroll.addView(center);
        root.addView(scroll);

        skipBtn = ui.createTextButton(R.string.welcome_skip, new WelcomeAction(this, 1));
        FrameLayout.LayoutParams skipLp = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END
        );
        skipLp.topMargin = ((Number) dp.invoke(4f)).intValue();
        skipLp.setMarginEnd(((Number) dp.invoke(8f)).intValue());
        // Added to the frame after the scroll view, so the skip button is drawn on top and stays
        // put while the page scrolls.
        root.addView(skipBtn, skipLp);

        setContentView(root);
        AppUtils.applyWindowInsets(this, root);
        CommonUtilsKt.setWindowColors(this, root, ui.context.getColor(R.color.ic_bg));

        swipe = new GestureDetector(this, new WelcomeSwipeListener(this, root));

        // First display is not animated; back navigation passes true.
        showPage(pageIndex, false);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", this.pageIndex);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipe != null) {
            GestureDetector gestureDetector = this.swipe;
            if (gestureDetector == null) {
                Intrinsics.throwUninitializedPropertyAccessException("swipe");
                throw null;
            }
            // The detector's verdict is ignored and the event is always passed on, so swipes are
            // seen without stealing taps from the buttons.
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onBackPressed() {
        int index = this.pageIndex;
        // Past page 0, back steps to the previous page; on page 0 the default handling runs.
        if (index > 0) {
            showPage(index - 1, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets pageIndex first, then rebuilds the column; index must be a valid position in pages,
     * because pages.get throws otherwise.
     */
    public final void showPage(int index, boolean animate) {
        pageIndex = index;
        WelcomePage page = (WelcomePage) pages.get(index);
        FloatToIntMapper dp = new FloatToIntMapper(this, 0);
        Float headerSize = 88f;
        boolean last = index == pages.size() - 1;
        // The skip button is hidden on the last page, where the action row reads done instead of
        // next.
        skipBtn.setVisibility(last ? View.INVISIBLE : View.VISIBLE);

        // The same column is reused for every page, so old views are removed before the new ones
        // are added.
        col.removeAllViews();

        View graphic;
        // Pages flagged plainImage show their drawable as is; the rest show it tinted with
        // accent_text inside a rounded, band-colored tile, centered at 44 by 44.
        if (page.plainImage) { // isImage
            ImageView iv = new ImageView(this);
            iv.setImageResource(page.iconRes);
            // Graphics are hidden from accessibility services, which read the title and body text
            // instead.
            iv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            graphic = iv;
        } else { // isIcon
            FrameLayout iconTile = new FrameLayout(this);
            GradientDrawable tile = new GradientDrawable();
            tile.setCornerRadius(ui.dpToPx(24f));
            tile.setColor(ui.context.getColor(R.color.band));
            iconTile.setBackground(tile);
            iconTile.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            ImageView glyph = new ImageView(this);
            glyph.setImageResource(page.iconRes);
            glyph.setImageTintList(ColorStateList.valueOf(ui.context.getColor(R.color.accent_text)));
            glyph.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconTile.addView(glyph, new FrameLayout.LayoutParams(
                    ((Number) dp.invoke(44f)).intValue(), ((Number) dp.invoke(44f)).intValue(), Gravity.CENTER));
            graphic = iconTile;
        }

        // The graphic is an 88dp square with no top margin.
        addToColumn(this, dp, graphic, 0f, ((Number) dp.invoke(headerSize)).intValue(), ((Number) dp.invoke(headerSize)).intValue());

        TextView title = ui.createStyledText(getString(page.titleRes), 26f, R.color.ink, 600);
        title.setLetterSpacing(-0.015f);
        // A polite live region lets screen readers announce the new title, since page changes swap
        // the column's contents without opening a new window.
        title.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The heading attribute needs API 28, hence the version check.
            ApiCompat.setHeading(title);
        }
        addToColumn(this, dp, title, 28f, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        addToColumn(this, dp, UiFactory.createBodyText(ui, getString(page.bodyRes), 17f, 12), 12f, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addToColumn(this, dp, UiFactory.createBodyText(ui, getString(page.noteRes), 15f, 8), 12f, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout dots = new LinearLayout(this);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        dots.setGravity(Gravity.CENTER_VERTICAL);
        // The description is formatted with the 1-based page number and the page count, so the
        // middle page passes 2 and 3.
        dots.setContentDescription(getString(R.string.welcome_page, index + 1, pages.size()));
        dots.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        int pagesSize = pages.size();
        for (int i = 0; i < pagesSize; i++) {
            View dot = new View(this);
            GradientDrawable dotShape = new GradientDrawable();
            dotShape.setCornerRadius(ui.dpToPx(4f));
            dotShape.setColor(ui.context.getColor(i == index ? R.color.accent_line : R.color.hairline));
            dot.setBackground(dotShape);

            // The current dot is 20 wide and colored accent_line, and the others are 8 wide and
            // colored hairline. With three pages on index 1, the row is 8+6+20+6+8 = 48 dp.
            int width = (int) ui.dpToPx(i == index ? 20f : 8f);
            int height = (int) ui.dpToPx(8f);
            LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(width, height);
            // Only dots after the first get a start margin, so the row has no leading gap.
            if (i > 0) {
                dotLp.setMarginStart((int) ui.dpToPx(6f));
            }
            dots.addView(dot, dotLp);
        }
        addToColumn(this, dp, dots, 28f, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The label follows last, and FinishOrNextAction is given the same flag.
        addToColumn(this, dp, ui.createActionRow(
                last ? R.string.welcome_done : R.string.welcome_next,
                null,
                new FinishOrNextAction(last, this)
        ), 24f, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The demo entry appears only while loadConfig returns null, and the check repeats for
        // each page shown.
        if (new PairingStore(this).loadConfig() == null) {
            addToColumn(this, dp, ui.createTextButton(
                    R.string.demo_entry,
                    new WelcomeAction(this, 0)
            ), 8f, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        if (animate) {
            ui.animateEntrance(col);
        }

        // API 33+: a back callback is held only while past the first page, so the system handles
        // back on page 0. backCallback prevents registering twice, and it is unregistered once the user
        // returns to page 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int gate = pageIndex > 0 ? 1 : 0;
            OnBackInvokedDispatcher dispatcher = getOnBackInvokedDispatcher();
            Intrinsics.checkNotNullExpressionValue(dispatcher, "getOnBackInvokedDispatcher(...)");
            if (gate != 0 && backCallback == null) {
                BackInvokedListener cb = new BackInvokedListener(this, 2);
                IntentUtils.registerBackCallbackCompat(dispatcher, cb);
                backCallback = cb;
            } else if (gate == 0) {
                BackInvokedListener cb2 = backCallback;
                if (cb2 != null) {
                    dispatcher.unregisterOnBackInvokedCallback(cb2);
                    backCallback = null;
                }
            }
        }
    }

    /**
     * Appends view to col with the given width and height and a top margin in dp.
     */
    public static final void addToColumn(WelcomeActivity activity, FloatToIntMapper dp, View view, float topDp, int width, int height) {
        LinearLayout column = activity.col;
        // col is assigned in onCreate before the first showPage, so the throw below only fires if
        // this runs earlier.
        if (column != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.topMargin = ((Number) dp.invoke(topDp)).intValue();
            column.addView(view, lp);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("col");
            throw null;
        }
    }
}
