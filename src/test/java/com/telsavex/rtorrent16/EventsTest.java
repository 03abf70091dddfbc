/*
 * Tests the event notifications the app posts for a paired NAS, both from the periodic job and
 * from the connected panel. Each test starts a NAS, pairs with it and adds one magnet. runJob
 * builds the job service, starts it and waits until the job reports finished. added() then reads
 * back the notification for event e1, which the tests check for its title, text, picture, two
 * actions and saved cursor. A last test checks that an unpaired answer clears the stored pairing.
 */
package com.telsavex.rtorrent16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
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

/** J16: event notifications from the periodic job. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private NasServer nas;
    private ActivityController<PanelActivity> panel;
    private Pairing pairing;
    private PairingStore store;

    @Before
    public void pairAndAdd() throws Exception {
        nas = NasServer.start(0, null);
        pairing = TestNas.pair(app, nas);
        // The magnet carries a 40-character hex hash, a release name and a size; later assertions
        // expect "Some Film (2019)" as the text shown for this release name.
        NasClient.addTorrents(app, pairing, List.of(), List.of("magnet:?xt=urn:btih:" + "34".repeat(20) + "&dn=Some.Film.2019.1080p&xl=900000000"));
        store = new PairingStore(app);
    }

    @After
    public void stop() {
        if (panel != null) panel.destroy();
        nas.stop();
    }

    private void runJob() throws Exception {
        EventsJob job = Robolectric.buildService(EventsJob.class).create().get();
        job.onStartJob(null);
        // onStartJob returns before its work is done, so the test polls the shadow until the job
        // is marked finished instead of asserting at once.
        Screens.await(() -> shadowOf(job).getIsJobFinished());
    }

    private Notification added() {
        // The lookup uses the event id as tag and that id's hashCode as the numeric id, so it
        // returns null once the notification is cancelled.
        return shadowOf(manager).getNotification("e1", "e1".hashCode());
    }

    @Test
    public void theJobShowsANewEventOnceWithItsPosterPauseAndOpen() throws Exception {
        runJob();
        Notification event = added();
        assertEquals("ev_added", event.getChannelId());
        assertEquals(app.getString(R.string.ev_added), event.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Some Film (2019)", event.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(event.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("1", store.pairingPrefs.getString("cursor", null));
        // actions[1] is the open action: its saved intent carries a panel path that searches the
        // torrent list for the release name.
        Intent open = shadowOf(event.actions[1].actionIntent).getSavedIntent();
        assertEquals("torrents?q=Some.Film.2019.1080p", open.getStringExtra("path"));

        // actions[0] pauses the download; sending it must both remove the notification and leave
        // the NAS torrent in state "pau".
        event.actions[0].actionIntent.send();
        Screens.await(() -> added() == null);
        assertEquals("pau", nas.torrents().get(0).state());

        // Removing the cursor makes the next run read event e1 again; nothing is reposted, which
        // shows the event is shown once even when it is read twice.
        store.pairingPrefs.edit().remove("cursor").commit();
        runJob();
        assertNull(added());
    }

    @Test
    public void thePanelShowsEventsOnConnectAndOnItsTick() throws Exception {
        panel = Robolectric.buildActivity(PanelActivity.class).setup();
        Screens.await(() -> added() != null);
        NasClient.addTorrents(app, pairing, List.of(), List.of("magnet:?xt=urn:btih:" + "56".repeat(20) + "&dn=Other"));
        // Idling the main looper for 15 seconds lets the panel's periodic tick run, so the event
        // e2 for the second magnet is posted without reopening the panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Screens.await(() -> shadowOf(manager).getNotification("e2", "e2".hashCode()) != null);
    }

    @Test
    public void anUnpairedAnswerUnpairs() throws Exception {
        // Unpairs directly through the API with an empty JSON body, so the job's next request gets
        // an unpaired answer and the saved config must be gone.
        NasClient.api.executeRequest(nas.baseUrl(), "api/public/app/unpair", pairing.buildAddressList(), pairing.token, new byte[0], "application/json");
        runJob();
        assertNull(store.loadConfig());
    }
}
