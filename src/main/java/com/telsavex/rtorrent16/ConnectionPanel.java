/*
 * Builds and redraws a full-screen panel that shows progress while reaching a paired host and
 * offers recovery actions when that fails. The constructor sets up a scroll view that holds a
 * width-limited container between two weighted spacers. rebuild clears that container and refills
 * it from the fields state, hostName, walkEntries and errorMessage, so callers change those fields
 * and then call rebuild. showFailure is the shown way into the FAILED state, and it animates the
 * action rows only on entry. Every text, icon and outline color derives from accentColor through
 * getTextColor, and each action row hands a PairingActionRunnable mode to its click listener.
 */
package com.telsavex.rtorrent16;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import app.ixrilin.ColorUtil;
import app.ixrilin.ProbeResult;
import app.ui.UiFactory;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.NoWhenBranchMatchedException;

public final class ConnectionPanel {
    public final PanelActivity activity;
    public final CoverCallbacks host;
    public final UiFactory dimens;

    public final FrameLayout root;
    public final MaxWidthLayout container;

    /**
     * Opaque black by default; getTextColor and the filled-row ripple both read it, so a change
     * shows only after the next rebuild.
     */
    public int accentColor = 0xFF000000;
    /**
     * rebuild shows a spinner for every state except FAILED.
     */
    public ConnectionState state = ConnectionState.CONNECTING;
    public String hostName = "";
    /**
     * rebuild draws one line per entry, in list order; the list is empty until it is replaced.
     */
    public List<LineEntry> walkEntries = EmptyList.INSTANCE;
    /**
     * When non-null, rebuild adds it below the walk lines in any state.
     */
    public String errorMessage;

    /**
     * The action column from the last rebuild, or null when that rebuild added no rows;
     * showFailure animates it.
     */
    public LinearLayout actionsLayout;

    public ConnectionPanel(PanelActivity activity, CoverCallbacks host) {
        this.activity = activity;
        this.host = host;
        this.dimens = new UiFactory(activity);
        this.root = new FrameLayout(activity);
        // MaxWidthLayout receives 440dp already converted to pixels.
        this.container = new MaxWidthLayout(activity, (int) this.dimens.dpToPx(440.0f));
        this.container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        View topSpacer = new View(activity);
        // The spacer weights 0.8 and 1.2 split spare height 40% above and 60% below the content,
        // so it sits slightly above center.
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(0, 0, 0.8f);
        column.addView(topSpacer, topParams);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int sideMargin = (int) this.dimens.dpToPx(24.0f);
        containerParams.setMarginStart(sideMargin);
        containerParams.setMarginEnd(sideMargin);
        containerParams.gravity = Gravity.CENTER_HORIZONTAL;
        column.addView(this.container, containerParams);
        // Besides its weight, the bottom spacer keeps at least 32dp below the content, even when
        // the page scrolls.
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(0, (int) this.dimens.dpToPx(32.0f), 1.2f);
        View bottomSpacer = new View(activity);
        column.addView(bottomSpacer, bottomParams);
        ScrollView scrollView = new ScrollView(activity);
        // fillViewport stretches the column to the screen height so the spacer weights have spare
        // space to divide; without it both spacers would shrink to their fixed heights.
        scrollView.setFillViewport(true);
        scrollView.addView(column);
        this.root.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A clickable root consumes touches, so taps on empty areas do not reach views beneath the
        // panel.
        this.root.setClickable(true);
    }

    /**
     * Builds one rounded action row. labelRes is the label string resource and also the row's
     * content description; iconRes is the icon. Callers pass flags 8 for a filled row, 12 for an
     * outlined one and 4 for a plain transparent one.
     */
    public static LinearLayout createActionRow(ConnectionPanel panel, int labelRes, int iconRes, Function0 action, int flags) {
        // Without flag 4 the row is filled; with flags 4 and 8 it is outlined.
        boolean filled = (flags & 4) == 0;
        // flags 8 gives filled; flags 12 sets both bits and gives outlined; flags 4 alone gives
        // transparent with no stroke.
        boolean noOutline = (flags & 8) == 0;
        PanelActivity panelActivity = panel.activity;
        // Filled rows invert the colors: the text color becomes the background and the accent
        // colors the icon and label.
        int tint = filled ? panel.accentColor : panel.getTextColor();
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(panel.dimens.dpToPx(28.0f));
        background.setColor(filled ? panel.getTextColor() : Color.TRANSPARENT);
        if (!filled && !noOutline) {
            background.setStroke((int) panel.dimens.dpToPx(1.0f), panel.alphaColor(0.5f));
        }
        GradientDrawable mask = new GradientDrawable();
        mask.setCornerRadius(panel.dimens.dpToPx(28.0f));
        mask.setColor(Color.BLACK);
        LinearLayout row = new LinearLayout(panelActivity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        // For filled rows the ripple keeps the accent's RGB (mask 0xFFFFFF) and takes alpha 0x33
        // (855638016 is 0x33000000). Other rows use alphaColor(0.16f), which is 40 (0x28). The
        // black mask confines the ripple to the 28dp rounded shape.
        row.setBackground(new RippleDrawable(ColorStateList.valueOf(filled ? (panel.accentColor & 16777215) | 855638016 : panel.alphaColor(0.16f)), background, mask));
        row.setMinimumHeight((int) panel.dimens.dpToPx(52.0f));
        int horizontalPadding = (int) panel.dimens.dpToPx(20.0f);
        int verticalPadding = (int) panel.dimens.dpToPx(12.0f);
        row.setPadding(horizontalPadding, verticalPadding, (int) panel.dimens.dpToPx(20.0f), verticalPadding);
        row.setClickable(true);
        row.setFocusable(true);
        // The row carries the label as its description, and the icon and text are hidden from
        // accessibility, so a screen reader announces the row once.
        row.setContentDescription(panelActivity.getString(labelRes));
        ImageView icon = new ImageView(panelActivity);
        icon.setImageResource(iconRes);
        icon.setImageTintList(ColorStateList.valueOf(tint));
        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        int iconSize = (int) panel.dimens.dpToPx(20.0f);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.setMarginEnd((int) panel.dimens.dpToPx(10.0f));
        row.addView(icon, iconParams);
        String label = panelActivity.getString(labelRes);
        Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
        // Filled rows use label weight 600, the others 500.
        int weight = filled ? 600 : 500;
        TextView text = panel.dimens.createStyledText(label, 16.0f, R.color.ink, weight);
        text.setTextColor(tint);
        text.setGravity(Gravity.CENTER);
        text.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setOnClickListener(new ActionClickListener(0, action));
        return row;
    }

    public final void showFailure(String message) {
        // True only when moving into FAILED from another state, so repeated failures update the
        // message and rebuild without replaying the entrance animation.
        boolean entering = this.state != ConnectionState.FAILED;
        this.state = ConnectionState.FAILED;
        this.errorMessage = message;
        // Makes the panel visible even if it was hidden, before it is rebuilt.
        this.root.setVisibility(android.view.View.VISIBLE);
        rebuild();
        if (entering) {
            LinearLayout actions = this.actionsLayout;
            if (actions != null) {
                dimens.animateEntrance(actions);
            }
        }
    }

    /**
     * Returns 0xFF171717 when the accent counts as light and 0xFFEDEDED otherwise. Every text,
     * icon, spinner and outline color derives from it.
     */
    public final int getTextColor() {
        Lazy pageScript = ColorUtil.pageScript;
        return ColorUtil.isLight(this.accentColor) ? -15263977 : -1184275;
    }

    /**
     * INVISIBLE and GONE both count as not visible.
     */
    public final boolean isVisible() {
        return this.root.getVisibility() == android.view.View.VISIBLE;
    }

    /**
     * Text color with its alpha replaced. alpha is a 0..1 fraction scaled and truncated to
     * 0..255; for example 0.72 gives 183 (0xB7).
     */
    public final int alphaColor(float alpha) {
        return ((int) (alpha * 255)) << 24 | (getTextColor() & 16777215);
    }

    /**
     * Recreates the container's children in a fixed order: spinner (when not FAILED), title, walk
     * lines with the optional error, and action rows.
     */
    public final void rebuild() {
        Context context = this.activity;
        this.container.removeAllViews();
        // Reset first, so a rebuild that adds no actions leaves null instead of a view that is no
        // longer attached.
        this.actionsLayout = null;
        if (this.state != ConnectionState.FAILED) {
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(getTextColor()));
            progressBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            int spinnerSize = (int) this.dimens.dpToPx(28.0f);
            LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(spinnerSize, (int) this.dimens.dpToPx(28.0f));
            spinnerParams.bottomMargin = (int) this.dimens.dpToPx(20.0f);
            this.container.addView(progressBar, spinnerParams);
        }
        // Any state other than CONNECTING, FAILED included, takes the cant_reach title; both
        // titles format hostName in.
        String title = this.state == ConnectionState.CONNECTING ? context.getString(R.string.connecting_to, this.hostName) : context.getString(R.string.cant_reach, this.hostName);
        Intrinsics.checkNotNull(title);
        TextView titleView = this.dimens.createStyledText(title, 22.0f, R.color.ink, 600);
        titleView.setTextColor(getTextColor());
        titleView.setLetterSpacing(-0.01f);
        // A polite live region lets accessibility services announce the new title without
        // interrupting speech.
        titleView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        // setHeading needs API 28 (P); older devices skip the heading role.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ApiCompat.setHeading(titleView);
        }
        this.container.addView(titleView);
        LinearLayout lines = new LinearLayout(context);
        lines.setOrientation(LinearLayout.VERTICAL);
        lines.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        Iterator it = this.walkEntries.iterator();
        while (it.hasNext()) {
            LineEntry entry = (LineEntry) it.next();
            String line = context.getString(R.string.walk_trying, entry.host, entry.index, entry.total);
            Intrinsics.checkNotNullExpressionValue(line, "getString(...)");
            String host = entry.host;
            int hostIndex = StringsKt.indexOf(line, host, 0, false);
            String tail = line.substring(hostIndex < 0 ? 0 : hostIndex + host.length());
            Intrinsics.checkNotNullExpressionValue(tail, "substring(...)");
            // Keep the text after the host from breaking across lines.
            String unbrokenTail = StringsKt.startsWith(tail, " ", false) ? " ".concat(StringsKt.replace(tail.substring(1), " ", "\u00A0", false)) : StringsKt.replace(tail, " ", "\u00A0", false);
            String head = line.substring(0, hostIndex < 0 ? 0 : hostIndex + host.length());
            Intrinsics.checkNotNullExpressionValue(head, "substring(...)");
            StringBuilder sb = new StringBuilder();
            sb.append(head);
            sb.append(unbrokenTail);
            SpannableStringBuilder styled = new SpannableStringBuilder(sb.toString());
            String reason = null;
            boolean noOutcome = entry.outcome == null;
            ProbeResult result = entry.outcome;
            // The outcome's ordinal goes through PairStateSwitchMap. A null outcome and case 1 add
            // no reason, cases 2 to 6 each pick a localized reason, and any other mapped value
            // throws NoWhenBranchMatchedException.
            switch (result == null ? -1 : PairStateSwitchMap.probeResultCases[result.ordinal()]) {
                case -1:
                case 1:
                    break;
                case 2:
                    reason = context.getString(R.string.walk_refused);
                    break;
                case 3:
                    reason = context.getString(R.string.walk_no_answer);
                    break;
                case 4:
                    reason = context.getString(R.string.walk_other_cert);
                    break;
                case 5:
                    reason = context.getString(R.string.walk_not_found);
                    break;
                case 6:
                    reason = context.getString(R.string.walk_no_route);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            if (reason != null) {
                // The +1 skips the no-break space appended next, so only the reason text is
                // colored. For example, with 20 characters the space lands at index 20 and the
                // span runs from 21 to the end.
                int reasonStart = styled.length() + 1;
                // Spaces in the reason become no-break too, and char 160 joins it to the line, so
                // the reason stays on one line.
                String reasonText = StringsKt.replace(reason, " ", "\u00A0", false);
                int textColor = getTextColor();
                // The reason is spanned at full text color, so it stands out when the rest of the
                // line is dimmed.
                styled.append((char) 160).append(reasonText);
                styled.setSpan(new ForegroundColorSpan(textColor), reasonStart, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            TextView lineView = UiFactory.createBodyText(this.dimens, styled, 15.0f, 12);
            // Lines with an outcome are dimmed through alphaColor(0.72f); a line still waiting for
            // an outcome keeps the full text color.
            lineView.setTextColor(noOutcome ? getTextColor() : alphaColor(0.72f));
            // The text direction comes from the locale rather than from the host text.
            lineView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            // 6dp between walk lines.
            lines.addView(lineView, marginParams(6.0f));
        }
        String error = this.errorMessage;
        if (error != null) {
            // The error sits 12dp below the walk lines at full text color.
            TextView errorView = UiFactory.createBodyText(this.dimens, error, 15.0f, 12);
            errorView.setTextColor(getTextColor());
            lines.addView(errorView, marginParams(12.0f));
        }
        this.container.addView(lines, marginParams(16.0f));
        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(LinearLayout.VERTICAL);
        // FAILED gets four rows: retry filled (8), pair anew and unpair outlined (12), and cancel
        // plain (4), with modes 0 to 3. CONNECTING gets only a plain cancel row, whose mode is 4
        // rather than 3. Any other state gets no rows.
        if (this.state == ConnectionState.FAILED) {
            actions.addView(createActionRow(this, R.string.retry, R.drawable.ic_retry, new PairingActionRunnable(this, 0), 8), marginParams(0.0f));
            actions.addView(createActionRow(this, R.string.pair_anew, R.drawable.ic_scan_qr, new PairingActionRunnable(this, 1), 12), marginParams(10.0f));
            actions.addView(createActionRow(this, R.string.unpair, R.drawable.ic_unlink, new PairingActionRunnable(this, 2), 12), marginParams(10.0f));
            actions.addView(createActionRow(this, R.string.cancel, R.drawable.ic_close, new PairingActionRunnable(this, 3), 4), marginParams(10.0f));
        } else if (this.state == ConnectionState.CONNECTING) {
            actions.addView(createActionRow(this, R.string.cancel, R.drawable.ic_close, new PairingActionRunnable(this, 4), 4), marginParams(0.0f));
        }
        // The column is attached only when it has rows; otherwise actionsLayout stays null from
        // the reset above.
        if (actions.getChildCount() > 0) {
            this.container.addView(actions, marginParams(28.0f));
            this.actionsLayout = actions;
        }
    }

    /**
     * Full width and wrap height, with topDp converted to pixels and truncated.
     */
    public final LinearLayout.LayoutParams marginParams(float topDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) this.dimens.dpToPx(topDp);
        return params;
    }
}
