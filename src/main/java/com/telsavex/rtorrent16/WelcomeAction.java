package com.telsavex.rtorrent16;

import android.content.Intent;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Mode 0 opens the demo and closes the welcome screen; any other mode only closes it.
 */
public final class WelcomeAction implements Function0 {
    public final int mode;
    public final WelcomeActivity activity;

    public WelcomeAction(WelcomeActivity activity, int key) {
        this.mode = key;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = Unit.INSTANCE;
        WelcomeActivity welcomeActivity = activity;
        switch (mode) {
            case 0:
                int placeholderCode = WelcomeActivity.placeholderCode;
                welcomeActivity.startActivity(new Intent(welcomeActivity, DemoActivity.class));
                welcomeActivity.finish();
                break;
            default:
                int placeholderCode2 = WelcomeActivity.placeholderCode;
                welcomeActivity.finish();
                break;
        }
        return unit;
    }
}
