/*
 * Tests the live download notification posted by the connected panel, and its pause and resume
 * taps. Setup pairs with a NAS, adds one magnet and turns live on at the NAS. It then opens the
 * panel and waits for the tile. tile() and text() read the notification with tag "live" and id
 * 939. tap() builds the broadcast that a notification button would send to ActionReceiver.
 */
package com.telsavex.rtorrent16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.List;
import nas.NasServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J13: the live download notification and its pause/resume. */
@RunWith(RobolectricTestRunner.class)
public class LiveTileTest {
    /**
     * Hash of the test torrent; tap intents carry it whole as hash and its first 8 characters as
     * k.
     */
    private static final String HASH = "ef".repeat(20);
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private NasServer nas;
    private ActivityController<PanelActivity> panel;

    @Before
    public void pairWithLiveOn() throws Exception {
        nas = NasServer.start(0, null);
        Pairing pairing = TestNas.pair(app, nas);
        NasClient.addTorrents(app, pairing, List.of(), List.of("magnet:?xt=urn:btih:" + HASH + "&dn=Some.Film.2019.1080p&xl=900000000"));
        // Live is turned on at the NAS before the panel opens, so the panel's connect finds it on
        // and posts the tile.
        NasClient.api.setLive(nas.baseUrl(), pairing.buildAddressList(), pairing.token, true, "key");
        panel = Robolectric.buildActivity(PanelActivity.class).setup();
        // The wait also requires a large icon, so tests see the tile with its picture set.
        Screens.await(() -> tile() != null && tile().getLargeIcon() != null);
    }

    @After
    public void stop() {
        if (panel != null) panel.destroy();
        nas.stop();
    }

    private Notification tile() {
        return shadowOf(manager).getNotification("live", 939);
    }

    private String text() {
        return tile().extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void theConnectedPanelPostsTheLiveTile() {
        Notification tile = tile();
        assertEquals("Some Film (2019)", tile.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Downloading at 1.0 MiB/s", text());
        // Inflating the custom content view checks that its R.id.live_text line shows the same
        // text as the standard text extra.
        TextView line = tile.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.live_text);
        assertEquals(text(), line.getText().toString());
        assertEquals("Pause", tile.actions[0].title.toString());
        Intent open = shadowOf(tile.contentIntent).getSavedIntent();
        assertEquals(PanelActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("torrents?q=Some.Film.2019.1080p", open.getStringExtra("path"));
        // The public version, shown where notification contents are hidden, carries only the
        // generic title "Download".
        assertEquals("Download", tile.publicVersion.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pauseIsShownAtOnceAndRolledBackWhenTheNasRefuses() throws Exception {
        // The broadcast goes straight to ActionReceiver, as the tile's pause button would send it.
        app.sendBroadcast(tap("pause"));
        Screens.await(() -> nas.torrents().get(0).state().equals("pau"));
        assertTrue(text().startsWith("Paused at"));

        // With the NAS down the resume must fail. The tile still switches to "Downloading" at
        // once, and the NAS torrent stays paused.
        nas.down = true;
        app.sendBroadcast(tap("resume"));
        Screens.await(() -> text().startsWith("Downloading"));
        assertEquals("pau", nas.torrents().get(0).state());
    }

    private Intent tap(String op) {
        return new Intent(app, ActionReceiver.class).putExtra("hash", HASH).putExtra("id", "live").putExtra("op", op).putExtra("k", HASH.substring(0, 8));
    }
}
