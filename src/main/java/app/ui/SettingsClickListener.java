package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import app.RelaunchStampKt;

/**
 * The live prompt's settings button while notifications are blocked (ActivityTask kind 1): opens
 * this app's notification settings and leaves a relaunch stamp, so the panel asks again once the
 * user is back.
 */
public final class SettingsClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;

    public SettingsClickListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RelaunchStampKt.setRelaunchStamp(System.currentTimeMillis());
        activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
