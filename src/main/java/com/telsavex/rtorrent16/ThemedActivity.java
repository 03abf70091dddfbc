/*
 * Base activity that applies the appearance saved under "appearance" in the "look" preferences.
 * attachBaseContext matches the saved string against each ThemeMode key and falls back to SYSTEM
 * when nothing matches or no value is saved. It then forces night mode on or off through an
 * override configuration. onResume repeats the lookup and recreates the activity when the value
 * differs from the one applied, so a change made on another screen shows once the user returns.
 */
package com.telsavex.rtorrent16;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import app.ixrilin.ThemeMode;
import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;
import java.util.Iterator;

public abstract class ThemedActivity extends Activity {
    public ThemeMode appearance;

    @Override
    public final void attachBaseContext(Context newBase) {
        Intrinsics.checkNotNullParameter(newBase, "newBase");
        super.attachBaseContext(newBase);
        String saved = newBase.getSharedPreferences("look", Context.MODE_PRIVATE).getString("appearance", null);
        ThemeMode.Companion.getClass();
        kotlin.enums.EnumEntries entries = ThemeMode.ENTRIES;
        entries.getClass();
        Object found = null;
        Iterator it = entries.iterator();

        while (it.hasNext()) {
            Object element = it.next();
            // equals on a null saved value is false, so a missing preference leaves found null.
            if (((ThemeMode) element).key.equals(saved)) {
                found = element;
                break;
            }
        }

        appearance = found != null ? (ThemeMode) found : ThemeMode.SYSTEM;

        Configuration config = null;
        // Ordinal 0 leaves the configuration alone. 1 forces UI_MODE_NIGHT_NO and 2 forces
        // UI_MODE_NIGHT_YES. A new ThemeMode entry without a branch here throws.
        int ordinal = appearance.ordinal();
        if (ordinal == 0) {
            config = null;
        } else if (ordinal == 1) {
            config = new Configuration();
            config.uiMode = Configuration.UI_MODE_NIGHT_NO;
        } else if (ordinal == 2) {
            config = new Configuration();
            config.uiMode = Configuration.UI_MODE_NIGHT_YES;
        } else {
            throw new NoWhenBranchMatchedException();
        }

        if (config != null) {
            // Must run here, before the activity first uses its resources, because Android rejects
            // applyOverrideConfiguration after that point.
            applyOverrideConfiguration(config);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String saved = getSharedPreferences("look", Context.MODE_PRIVATE).getString("appearance", null);
        ThemeMode.Companion.getClass();
        kotlin.enums.EnumEntries entries = ThemeMode.ENTRIES;
        entries.getClass();
        Object found = null;
        Iterator it = entries.iterator();

        while (it.hasNext()) {
            Object element = it.next();
            if (((ThemeMode) element).key.equals(saved)) {
                found = element;
                break;
            }
        }

        ThemeMode mode = (ThemeMode) found;
        if (mode == null) {
            mode = ThemeMode.SYSTEM;
        }

        // recreate builds a new instance whose attachBaseContext reads the new value, for example
        // a mode saved elsewhere while this activity still showed SYSTEM.
        if (mode != this.appearance) {
            recreate();
        }
    }
}
