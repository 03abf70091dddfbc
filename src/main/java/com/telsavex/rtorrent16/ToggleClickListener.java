package com.telsavex.rtorrent16;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

public final class ToggleClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final SettingsToggleCallback listener;
    public final LinearLayout row;
    public final Switch toggle;

    public ToggleClickListener(LinearLayout linearLayout, SettingsActivity settingsActivity, Switch toggle, SettingsToggleCallback settingsToggleCallback) {
        this.row = linearLayout;
        this.activity = settingsActivity;
        this.toggle = toggle;
        this.listener = settingsToggleCallback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int defaultIndex = SettingsActivity.DEFAULT_INDEX;
        // Tapping anywhere on the row flips the switch, except while the row is disabled or
        // liveEnabled is set. The callback receives the new checked state.
        if (this.row.isEnabled() && !this.activity.liveEnabled) {
            Switch toggle = this.toggle;
            toggle.setChecked(!toggle.isChecked());
            this.listener.invoke(Boolean.valueOf(toggle.isChecked()));
        }
    }
}
