/*
 * Applies the app language, then drains the event queue on a new thread, returning true so the
 * job stays active, and asks for a reschedule if stopped.
 */
package com.telsavex.rtorrent16;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import app.util2.AppUtils;
import kotlin.concurrent.ThreadsKt;

public final class EventsJob extends JobService {
    /** Read by callers only to load the class. */
    public static int placeholderCode;

    /** The panel's 15 s tick: shows the NAS's new events, fetched from base. */
    public static int poll(Context context, String base) {
        return AppUtils.drainQueue(context, base);
    }

    @Override
    public final boolean onStartJob(JobParameters params) {
        NasClient.applyLanguage(this);
        ThemeOptionClickListener task = new ThemeOptionClickListener(this, params, 1);
        ThreadsKt.thread(true, false, null, null, -1, task);
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        return true;
    }
}
