package com.telsavex.rtorrent16;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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

/**
 * Full-screen overlay that shows connection progress or failure, one line per address attempt, and
 * the actions for the current state. render rebuilds every view from the public fields, so set
 * them before calling it.
 */
public final class ConnectionPanel {
    public final PanelActivity activity;
    public final CoverCallbacks host;
    public final UiFactory dimens;

    public final FrameLayout root;
    public final MaxWidthLayout container;

    public int accentColor = 0xFF000000;
    public ConnectionState state = ConnectionState.CONNECTING;
    public String hostName = "";
    public List<LineEntry> walkEntries = EmptyList.INSTANCE;
    public String errorMessage;

    public LinearLayout actionsLayout;

    public ConnectionPanel(PanelActivity panelActivity, CoverCallbacks coverCallbacks) {
        this.activity = panelActivity;
        this.host = coverCallbacks;
        this.dimens = new UiFactory(panelActivity);
        this.root = new FrameLayout(panelActivity);
        // The content column gets a 440dp limit and sits between two weighted spacers inside a
        // vertical scroll.
        this.container = new MaxWidthLayout(panelActivity, (int) this.dimens.dpToPx(440.0f));
        this.container.setOrientation(1);
        LinearLayout linearLayout = new LinearLayout(panelActivity);
        linearLayout.setOrientation(1);
        linearLayout.setGravity(1);
        View view = new View(panelActivity);
        // Spare height splits 0.8 to 1.2 between the top and bottom spacers, so content sits at
        // 40% of the free space rather than centered. The bottom spacer never drops below 32dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0, 0.8f);
        linearLayout.addView(view, layoutParams);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        int dpToPx = (int) this.dimens.dpToPx(24.0f);
        layoutParams2.setMarginStart(dpToPx);
        layoutParams2.setMarginEnd(dpToPx);
        layoutParams2.gravity = 1;
        linearLayout.addView(this.container, layoutParams2);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, (int) this.dimens.dpToPx(32.0f), 1.2f);
        View view2 = new View(panelActivity);
        linearLayout.addView(view2, layoutParams3);
        ScrollView scrollView = new ScrollView(panelActivity);
        // Fill-viewport stretches the column to the screen height so the spacers receive the free
        // space; taller content scrolls instead.
        scrollView.setFillViewport(true);
        scrollView.addView(linearLayout);
        this.root.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
        // A clickable root consumes touches so they never reach views behind the overlay.
        this.root.setClickable(true);
    }

    /**
     * Builds one rounded action row. i is the label string resource and also the row's content
     * description; i2 is the icon. Callers pass 8 for a filled row, 12 for an outlined one and 4
     * for a plain transparent one.
     */
    public static LinearLayout createActionRow(ConnectionPanel traceoutPanel, int i, int i2, Function0 action, int i3) {
        // Without flag 4 the row is filled; with flags 4 and 8 it is outlined.
        boolean z2 = (i3 & 4) == 0;
        boolean z3 = (i3 & 8) == 0;
        PanelActivity panelActivity = traceoutPanel.activity;
        // Filled rows invert the colors: the background takes the text color, and the icon and
        // label take the accent.
        int tint = z2 ? traceoutPanel.accentColor : traceoutPanel.getTextColor();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(traceoutPanel.dimens.dpToPx(28.0f));
        gradientDrawable.setColor(z2 ? traceoutPanel.getTextColor() : 0);
        if (!z2 && !z3) {
            gradientDrawable.setStroke((int) traceoutPanel.dimens.dpToPx(1.0f), traceoutPanel.alphaColor(0.5f));
        }
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setCornerRadius(traceoutPanel.dimens.dpToPx(28.0f));
        // An opaque mask with the same corner radius keeps the ripple inside the rounded shape.
        gradientDrawable2.setColor(-16777216);
        LinearLayout linearLayout = new LinearLayout(panelActivity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(17);
        // The filled ripple is the accent at alpha 0x33, about 20%; other rows use the text color
        // at 16%.
        linearLayout.setBackground(new RippleDrawable(ColorStateList.valueOf(z2 ? (traceoutPanel.accentColor & 16777215) | 855638016 : traceoutPanel.alphaColor(0.16f)), gradientDrawable, gradientDrawable2));
        linearLayout.setMinimumHeight((int) traceoutPanel.dimens.dpToPx(52.0f));
        int dpToPx = (int) traceoutPanel.dimens.dpToPx(20.0f);
        int dpToPx2 = (int) traceoutPanel.dimens.dpToPx(12.0f);
        linearLayout.setPadding(dpToPx, dpToPx2, (int) traceoutPanel.dimens.dpToPx(20.0f), dpToPx2);
        linearLayout.setClickable(true);
        linearLayout.setFocusable(true);
        linearLayout.setContentDescription(panelActivity.getString(i));
        ImageView imageView = new ImageView(panelActivity);
        imageView.setImageResource(i2);
        imageView.setImageTintList(ColorStateList.valueOf(tint));
        // Icon and label are hidden from accessibility, so a screen reader announces the row once,
        // through its content description.
        imageView.setImportantForAccessibility(2);
        int dpToPx3 = (int) traceoutPanel.dimens.dpToPx(20.0f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx3, dpToPx3);
        layoutParams.setMarginEnd((int) traceoutPanel.dimens.dpToPx(10.0f));
        linearLayout.addView(imageView, layoutParams);
        String string = panelActivity.getString(i);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        // Filled rows use weight 600, the others 500.
        int i4 = z2 ? 600 : 500;
        TextView textView = traceoutPanel.dimens.createStyledText(string, 16.0f, R.color.ink, i4);
        textView.setTextColor(tint);
        textView.setGravity(17);
        textView.setImportantForAccessibility(2);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(-2, -2));
        linearLayout.setOnClickListener(new ActionClickListener(0, action));
        return linearLayout;
    }

    /**
     * Enters the failed state and redraws. The entrance animation runs only on the transition into
     * FAILED, so repeated errors replace the message without replaying it.
     */
    public final void showFailure(String str) {
        boolean z = this.state != ConnectionState.FAILED;
        this.state = ConnectionState.FAILED;
        this.errorMessage = str;
        this.root.setVisibility(android.view.View.VISIBLE);
        rebuild();
        if (z) {
            LinearLayout linearLayout = this.actionsLayout;
            if (linearLayout != null) {
                dimens.animateEntrance(linearLayout);
            }
        }
    }

    /**
     * Returns 0xFF171717 when the accent counts as dark and 0xFFEDEDED otherwise. Every text,
     * icon, spinner and outline color derives from it.
     */
    public final int getTextColor() {
        Lazy pageScript = ColorUtil.pageScript;
        return ColorUtil.isDark(this.accentColor) ? -15263977 : -1184275;
    }

    public final boolean isVisible() {
        return this.root.getVisibility() == android.view.View.VISIBLE;
    }

    /**
     * Text color with its alpha replaced. f is a 0..1 fraction scaled and truncated to 0..255; for
     * example 0.72 gives 183 (0xB7).
     */
    public final int alphaColor(float f) {
        return ((int) (f * 255)) << 24 | (getTextColor() & 16777215);
    }

    /**
     * Clears and rebuilds the whole panel. actionsLayout is reset first so it never points at rows
     * from an earlier render.
     */
    public final void rebuild() {
        Context context = this.activity;
        this.container.removeAllViews();
        this.actionsLayout = null;
        // The spinner shows in every state except FAILED.
        if (this.state != ConnectionState.FAILED) {
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(getTextColor()));
            progressBar.setImportantForAccessibility(2);
            int dpToPx = (int) this.dimens.dpToPx(28.0f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx, (int) this.dimens.dpToPx(28.0f));
            layoutParams.bottomMargin = (int) this.dimens.dpToPx(20.0f);
            this.container.addView(progressBar, layoutParams);
        }
        // Only CONNECTING uses the connecting title; any other state reads as unreachable.
        String string = this.state == ConnectionState.CONNECTING ? context.getString(R.string.connecting_to, this.hostName) : context.getString(R.string.cant_reach, this.hostName);
        Intrinsics.checkNotNull(string);
        TextView textView = this.dimens.createStyledText(string, 22.0f, R.color.ink, 600);
        textView.setTextColor(getTextColor());
        textView.setLetterSpacing(-0.01f);
        // Polite live regions let screen readers announce title and attempt changes after each
        // render.
        textView.setAccessibilityLiveRegion(1);
        if (Build.VERSION.SDK_INT >= 28) {
            ApiCompat.setHeading(textView);
        }
        this.container.addView(textView);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        linearLayout.setAccessibilityLiveRegion(1);
        Iterator it = this.walkEntries.iterator();
        while (it.hasNext()) {
            LineEntry entry = (LineEntry) it.next();
            String string2 = context.getString(R.string.walk_trying, entry.host, entry.index, entry.total);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            String str = entry.host;
            int hostIndex = StringsKt.indexOf(string2, str, 0, false);
            // The split falls just after the host name. If the host is not found, the split falls
            // at 0 and the whole line becomes the tail.
            String substring = string2.substring(hostIndex < 0 ? 0 : hostIndex + str.length());
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
            // Keep the text after the host from breaking across lines.
            String str2 = StringsKt.startsWith(substring, " ", false) ? " ".concat(StringsKt.replace(substring.substring(1), " ", "\u00A0", false)) : StringsKt.replace(substring, " ", "\u00A0", false);
            String substring2 = string2.substring(0, hostIndex < 0 ? 0 : hostIndex + str.length());
            Intrinsics.checkNotNullExpressionValue(substring2, "substring(...)");
            StringBuilder sb = new StringBuilder();
            sb.append(substring2);
            sb.append(str2);
            String string3 = sb.toString();
            SpannableStringBuilder append = new SpannableStringBuilder(string3);
            ProbeResult probeResult = entry.outcome;
            String reason = null;
            boolean z = probeResult == null;
            ProbeResult result = entry.outcome;
            // No outcome yet, or mapped value 1, adds no reason; a value outside the listed cases
            // throws.
            switch (result == null ? -1 : PairStateSwitchMap.$SwitchMap$s3$PairState[result.ordinal()]) {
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
                // The start skips the no-break space appended next, so only the reason text takes
                // the span.
                int length = append.length() + 1;
                String reasonText = StringsKt.replace(reason, " ", "\u00A0", false);
                int textColor = getTextColor();
                append.append((char) 160).append(reasonText);
                append.setSpan(new ForegroundColorSpan(textColor), length, append.length(), 33);
            }
            TextView createBodyText = UiFactory.createBodyText(this.dimens, (CharSequence) append, 15.0f, 12);
            // Lines with no outcome stay at full color, while finished probes dim to 72% and leave
            // their reason at full color.
            createBodyText.setTextColor(z ? getTextColor() : alphaColor(0.72f));
            // Direction 5 takes the text direction from the locale rather than from the host text.
            createBodyText.setTextDirection(5);
            linearLayout.addView(createBodyText, marginParams(6.0f));
        }
        String str3 = this.errorMessage;
        if (str3 != null) {
            TextView createBodyText2 = UiFactory.createBodyText(this.dimens, (CharSequence) str3, 15.0f, 12);
            createBodyText2.setTextColor(getTextColor());
            linearLayout.addView(createBodyText2, marginParams(12.0f));
        }
        this.container.addView(linearLayout, marginParams(16.0f));
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(1);
        // The failed state offers retry (filled), pair anew and unpair (outlined), and cancel
        // (plain); connecting offers only cancel. Any other state gets no actions, and
        // actionsLayout stays null.
        if (this.state == ConnectionState.FAILED) {
            linearLayout2.addView(createActionRow(this, R.string.retry, R.drawable.ic_retry, new PairingActionRunnable(this, 0), 8), marginParams(0.0f));
            linearLayout2.addView(createActionRow(this, R.string.pair_anew, R.drawable.ic_scan_qr, new PairingActionRunnable(this, 1), 12), marginParams(10.0f));
            linearLayout2.addView(createActionRow(this, R.string.unpair, R.drawable.ic_unlink, new PairingActionRunnable(this, 2), 12), marginParams(10.0f));
            linearLayout2.addView(createActionRow(this, R.string.cancel, R.drawable.ic_close, new PairingActionRunnable(this, 3), 4), marginParams(10.0f));
        } else if (this.state == ConnectionState.CONNECTING) {
            linearLayout2.addView(createActionRow(this, R.string.cancel, R.drawable.ic_close, new PairingActionRunnable(this, 4), 4), marginParams(0.0f));
        }
        if (linearLayout2.getChildCount() > 0) {
            this.container.addView(linearLayout2, marginParams(28.0f));
            this.actionsLayout = linearLayout2;
        }
    }

    /**
     * Full-width, wrap-content params with a top margin given in dp.
     */
    public final LinearLayout.LayoutParams marginParams(float f) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = (int) this.dimens.dpToPx(f);
        return layoutParams;
    }
}
