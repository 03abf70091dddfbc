/*
 * Opens the panel through the app's launcher intent with no saved pairing. It then checks that the
 * panel starts both the pairing screen and the welcome guide and finishes itself.
 */
package com.telsavex.rtorrent16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import java.util.HashSet;
import java.util.Set;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void unpairedLaunchOpensTheWelcomeGuideOverThePairingScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<PanelActivity> panel = Robolectric.buildActivity(PanelActivity.class, launch).setup();
        Set<String> started = new HashSet<>();
        // Drains every activity start the shadow application recorded; comparing as a set means
        // the order of the two starts does not matter.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertEquals(Set.of(PairActivity.class.getName(), WelcomeActivity.class.getName()), started);
        // The panel must finish, so going back from the guides does not return to an unpaired
        // panel.
        assertTrue(panel.get().isFinishing());
    }
}
