/*
 * Runs one of three actions chosen by mode, casting payload to the type that mode needs. Mode 0
 * opens SettingsActivity from a DemoActivity and mode 1 finishes an IntentActivity. Any other mode
 * passes payload as a String to PushRegistration.unregister.
 */
package com.telsavex.rtorrent16;

import android.content.Intent;

import app.ixrilin.PushRegistration;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DispatchAction implements Function0 {
    public final int mode;
    public final Object payload;

    public DispatchAction(int mode, Object payload) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (mode) {
            case 0:
                DemoActivity demoActivity = (DemoActivity) payload;
                int i = DemoActivity.placeholderCode;
                demoActivity.startActivity(new Intent(demoActivity, SettingsActivity.class));
                break;
            case 1:
                IntentActivity intentActivity = (IntentActivity) payload;
                int i2 = IntentActivity.placeholderCode;
                intentActivity.finish();
                break;
            default:
                try {
                	// Both the String cast and the unregister call sit inside the try, so a
                	// failure in either is swallowed and Unit is still returned.
                	PushRegistration.unregister((String) payload);
                } catch (Exception unused) {
                }
                break;
        }
        return unit;
    }
}
