/*
 * Welcome screen action: mode 0 opens DemoActivity and closes the welcome screen, and any other
 * mode only closes it.
 */
package com.telsavex.rtorrent16;

import android.content.Intent;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WelcomeAction implements Function0 {
    public final int mode;
    public final WelcomeActivity activity;

    public WelcomeAction(WelcomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (mode) {
            case 0:
                activity.startActivity(new Intent(activity, DemoActivity.class));
                // Finishing after startActivity removes the welcome screen from the back stack, so
                // Back from the demo does not return to it.
                activity.finish();
                break;
            default:
                activity.finish();
                break;
        }
        return unit;
    }
}
