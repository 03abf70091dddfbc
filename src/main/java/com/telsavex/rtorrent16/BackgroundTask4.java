/*
 * Carries a context, a success flag and a payload into a Runnable, so the outcome of a save can be
 * reported whenever it is run; kinds other than 0 do nothing.
 */
package com.telsavex.rtorrent16;

import android.content.Context;
import android.widget.Toast;

/**
 * kind selects the job: 0 toasts a save result on a PanelActivity.
 */
public final class BackgroundTask4 implements Runnable {
    public final int kind;
    public final Context context;
    public final boolean success;
    public final Object payload;

    public BackgroundTask4(Context context, boolean success, Object payload, int kind) {
        this.kind = kind;
        this.context = context;
        this.success = success;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PanelActivity panel = (PanelActivity) context;
                String downloadName = (String) payload;
                // The payload, cast to String, fills the format argument of whichever message the
                // success flag picks.
                Toast.makeText(panel, panel.getString(success ? R.string.saved : R.string.save_failed, downloadName), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
