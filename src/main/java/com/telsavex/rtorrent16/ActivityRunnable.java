package com.telsavex.rtorrent16;

import app.ixrilin.LiveAnswer;

/**
 * Kind 0 passes an exception to the panel, and any other kind updates settings. target must be of
 * the activity type that the kind expects, or the cast fails.
 */
public final class ActivityRunnable implements Runnable {
    public final ThemedActivity target;
    public final int kind;
    public final Object payload;

    public ActivityRunnable(ThemedActivity target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((PanelActivity) this.target).handleError((Exception) this.payload);
                return;
            default:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                LiveAnswer liveAnswer = (LiveAnswer) this.payload;
                // An answer that arrives after the activity starts finishing is dropped.
                if (settingsActivity.isFinishing()) {
                    return;
                }
                // A null answer counts as allowed.
                settingsActivity.updateLiveState(liveAnswer != null ? liveAnswer.allowed : true);
                return;
        }
    }
}
