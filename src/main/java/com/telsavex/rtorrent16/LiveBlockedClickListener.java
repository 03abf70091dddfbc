/*
 * Click listener whose mode picks both the action and the type target is cast to. Mode 0 finishes
 * a DemoActivity and mode 1 opens the system notification settings for this app. Mode 2 runs a
 * PairActionHandler and any other mode runs a DispatchAction.
 */
package com.telsavex.rtorrent16;

import android.content.Intent;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class LiveBlockedClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public LiveBlockedClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                DemoActivity demoActivity = (DemoActivity) target;
                int i = DemoActivity.placeholderCode;
                demoActivity.finish();
                return;
            case 1:
                SettingsActivity settingsActivity = (SettingsActivity) target;
                int i2 = SettingsActivity.DEFAULT_INDEX;
                // Throws if the activity is null instead of starting the intent.
                Intrinsics.checkNotNullParameter(settingsActivity, "context");
                // Opens this app's notification settings in a new task.
                settingsActivity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", settingsActivity.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            case 2:
                ((PairActionHandler) target).invoke();
                return;
            default:
                ((DispatchAction) target).invoke();
                return;
        }
    }
}
