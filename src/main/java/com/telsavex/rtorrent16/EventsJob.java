/*
 * Applies the app language, then starts BackgroundTask with the job parameters, returning true so
 * the job stays active, and asks for a reschedule if stopped.
 */
package com.telsavex.rtorrent16;

import android.app.job.JobParameters;
import android.app.job.JobService;

public final class EventsJob extends JobService {

    @Override
    public final boolean onStartJob(JobParameters params) {
        NasClient.applyLanguage(this);
        BackgroundTask task = new BackgroundTask(this, params, 1);
        new y3.a_2(task).start();
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        return true;
    }
}
