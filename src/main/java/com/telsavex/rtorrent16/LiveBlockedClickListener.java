package com.telsavex.rtorrent16;

import android.content.Intent;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

/**
 * mode fixes the target's type: DemoActivity for 0, SettingsActivity for 1, PairActionHandler for
 * 2, DispatchAction otherwise. A mismatched target throws ClassCastException.
 */
public final class LiveBlockedClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public LiveBlockedClickListener(int key, Object obj) {
        this.mode = key;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        Object obj = target;
        switch (mode) {
            case 0:
                DemoActivity demoActivity = (DemoActivity) obj;
                int i = DemoActivity.placeholderCode;
                demoActivity.finish();
                return;
            case 1:
                SettingsActivity settingsActivity = (SettingsActivity) obj;
                int i2 = SettingsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(settingsActivity, "context");
                // Opens this app's notification settings. 268435456 is FLAG_ACTIVITY_NEW_TASK.
                settingsActivity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", settingsActivity.getPackageName()).addFlags(268435456));
                return;
            case 2:
                ((PairActionHandler) obj).invoke();
                return;
            default:
                ((DispatchAction) obj).invoke();
                return;
        }
    }
}
