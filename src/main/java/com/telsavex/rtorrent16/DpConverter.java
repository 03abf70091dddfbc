/*
 * Converts a dp value boxed as Float into whole pixels through dimens and returns it as an
 * Integer; every mode performs the same conversion.
 */
package com.telsavex.rtorrent16;

import app.ui.UiFactory;
import kotlin.jvm.functions.Function1;

public final class DpConverter implements Function1 {
    public final int mode;
    public final UiFactory dimens;

    public DpConverter(UiFactory dimens, int mode) {
        this.mode = mode;
        this.dimens = dimens;
    }

    @Override
    public final Object invoke(Object obj) {
        float value;
        switch (mode) {
            case 0:
                int demoCode = DemoActivity.placeholderCode;
                // obj must be a Float; any other boxed number throws ClassCastException.
                value = this.dimens.dpToPx((Float) obj);
                break;
            case 1:
                int pairCode = PairActivity.placeholderCode;
                value = this.dimens.dpToPx((Float) obj);
                break;
            default:
                int settingsIndex = SettingsActivity.DEFAULT_INDEX;
                value = this.dimens.dpToPx((Float) obj);
                break;
        }
        // The cast truncates toward zero, so a dpToPx result of 30.75 returns 30.
        return Integer.valueOf((int) value);
    }
}
