package com.telsavex.rtorrent16;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

public final class ToggleClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final SettingsToggleCallback listener;
    public final LinearLayout row;
    public final Switch toggle;

    public ToggleClickListener(LinearLayout row, SettingsActivity activity, Switch toggle, SettingsToggleCallback listener) {
        this.row = row;
        this.activity = activity;
        this.toggle = toggle;
        this.listener = listener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Tapping anywhere on the row flips the switch, except while the row is disabled or
        // liveToggling is set. The callback receives the new checked state.
        if (this.row.isEnabled() && !this.activity.liveToggling) {
            Switch toggle = this.toggle;
            toggle.setChecked(!toggle.isChecked());
            this.listener.invoke(Boolean.valueOf(toggle.isChecked()));
        }
    }
}
