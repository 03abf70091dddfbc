/*
 * Dialog button listener that records the answer "show" on a PairingStore, then runs an IntentTask
 * built from the store, the activity, its application context and a ValueMapper.
 */
package app.live;

import android.app.Activity;
import android.content.DialogInterface;

import com.telsavex.rtorrent16.PairingStore;
import com.telsavex.rtorrent16.IntentTask;
import com.telsavex.rtorrent16.ValueMapper;
import kotlin.concurrent.ThreadsKt;

public final class ShowClickListener implements DialogInterface.OnClickListener {
    public ShowClickListener(PairingStore owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    public final PairingStore owner;
    public final Activity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PairingStore store = this.owner;
        store.setLiveAnswer("show");
        ValueMapper valueMapper = new ValueMapper(15);
        Activity activity = this.activity;
        // The task runs on a new non-daemon thread started at once, so the dialog callback on the
        // UI thread does not wait for it.
        ThreadsKt.thread(true, false, null, null, -1, new IntentTask(store, true, activity.getApplicationContext(), activity, valueMapper));
    }
}
