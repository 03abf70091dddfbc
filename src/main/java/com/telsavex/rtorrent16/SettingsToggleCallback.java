/*
 * Handles a settings switch in two steps that share the activity's liveToggling flag. Kind 0 gets
 * the switch's new Boolean. It ignores it while a toggle is running; otherwise it sets the flag,
 * stores the answer "show" when switching on, and starts IntentTask on a new thread with a kind-1
 * callback. Kind 1 gets the resulting LiveAnswer, clears the flag and updates the displayed state.
 */
package com.telsavex.rtorrent16;

import android.content.Context;
import kotlin.Unit;
import app.ixrilin.LiveAnswer;
import kotlin.jvm.functions.Function1;
import kotlin.concurrent.ThreadsKt;

public final class SettingsToggleCallback implements Function1 {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsToggleCallback(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.kind) {
            case 0: {
                final boolean newState = (Boolean) object;
                // liveToggling marks a toggle in progress, so a second toggle before it finishes is
                // ignored.
                if (this.activity.liveToggling) {
                    return Unit.INSTANCE;
                }
                // The flag stays set until the kind-1 callback runs.
                this.activity.liveToggling = true;
                if (newState) {
                    this.activity.getSettings().setLiveAnswer("show");
                }
                final var store = this.activity.getSettings();
                SettingsToggleCallback onDone = new SettingsToggleCallback(this.activity, 1);

                Context applicationContext = this.activity.getApplicationContext();

                // The thread starts at once as a non-daemon thread, with no class loader or name
                // given and default priority.
                ThreadsKt.thread(true, false, null, null, -1, new IntentTask(store, newState, applicationContext, this.activity, onDone));
                return Unit.INSTANCE;
            }
            default: {
                final var answer = (LiveAnswer) object;
                this.activity.liveToggling = false;
                // A null answer is shown as allowed.
                this.activity.updateLiveState(answer != null ? answer.allowed : true);
                return Unit.INSTANCE;
            }
        }
    }
}
