/*
 * Tests the live switch on the settings screen. The switch follows the NAS's state, and toggling
 * it turns live on and posts the live tile. It is disabled with an explaining note when the NAS
 * forbids live or notifications are off. A failed toggle shows a toast and leaves everything off.
 * Setup pairs with a fresh NAS and adds one magnet so there is a download to show.
 */
package com.telsavex.rtorrent16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.widget.Switch;
import java.util.List;
import nas.NasServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J12: the live switch in Settings. */
@RunWith(RobolectricTestRunner.class)
public class LiveSwitchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NasServer nas;
    private PairingStore store;

    @Before
    public void pairWithADownload() throws Exception {
        nas = NasServer.start(0, null);
        Pairing pairing = TestNas.pair(app, nas);
        NasClient.addTorrents(app, pairing, List.of(), List.of("magnet:?xt=urn:btih:" + "ab".repeat(20) + "&dn=Some.Film.2019.1080p&xl=900000000"));
        store = new PairingStore(app);
    }

    @After
    public void stop() {
        nas.stop();
    }

    @Test
    public void theSwitchFollowsTheNasAndTurnsLiveOn() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The screen stores the NAS's live state as liveOn once it has asked; waiting for the key
        // and then idling lets the switch take that state before it is read.
        Screens.await(() -> store.pairingPrefs.contains("liveOn"));
        Screens.idle();
        // The switch is read as the last child of the live row.
        Switch live = (Switch) settings.getLiveRow().getChildAt(settings.getLiveRow().getChildCount() - 1);
        assertTrue(live.isEnabled());
        assertFalse(live.isChecked());

        // The click goes to the row, not the switch; liveToggling stays true while the request
        // runs, so the test waits for it to drop.
        settings.getLiveRow().performClick();
        Screens.await(() -> !settings.liveToggling);
        assertTrue(store.pairingPrefs.getBoolean("liveOn", false));
        assertTrue(live.isChecked());
        // Turning live on posts the live tile under tag "live" and id 939, titled with the display
        // name of the added download.
        Notification tile = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("live", 939);
        assertEquals("Some Film (2019)", tile.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void theSwitchIsOffLimitsWhenTheNasOrTheNotificationsForbidLive() throws Exception {
        // When the NAS forbids live, the row is disabled and the note reads
        // live_setting_panel_off.
        nas.liveAllowed = false;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Screens.await(() -> !settings.getLiveRow().isEnabled());
        assertEquals(app.getString(R.string.live_setting_panel_off), settings.getLiveNote().getText().toString());

        nas.liveAllowed = true;
        // liveAllowed is set back first so that only the disabled notifications block the second
        // screen, whose note must read live_ask_blocked.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        SettingsActivity blocked = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Screens.await(() -> !blocked.getLiveRow().isEnabled());
        assertEquals(app.getString(R.string.live_ask_blocked), blocked.getLiveNote().getText().toString());
    }

    @Test
    public void aRefusedToggleSaysSoAndLeavesTheSwitchOff() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Screens.await(() -> store.pairingPrefs.contains("liveOn"));
        Screens.idle();
        // nas.down makes the toggle request fail after the initial state has been loaded.
        nas.down = true;
        settings.getLiveRow().performClick();
        Screens.await(() -> !settings.liveToggling);
        assertEquals(app.getString(R.string.live_setting_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(((Switch) settings.getLiveRow().getChildAt(1)).isChecked());
        // Default true, so a missing key would also fail: the failed toggle must store liveOn as
        // false.
        assertFalse(store.pairingPrefs.getBoolean("liveOn", true));
    }
}
