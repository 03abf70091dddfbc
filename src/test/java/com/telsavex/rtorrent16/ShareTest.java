/*
 * Checks what IntentActivity does with torrent files, magnet links and unusable content shared or
 * opened from other apps. A fresh NasServer is started before each test and stopped after it,
 * together with any PanelActivity the test opened. share() drives IntentActivity until it either
 * closes or shows a message, and titles() collects the posted notification titles. Results are
 * then checked against nas.torrents(). Shares are expected to reach the NAS only after
 * TestNas.pair has saved a pairing; without one, the pairing screen opens instead.
 */
package com.telsavex.rtorrent16;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebViewCompat;
import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import nas.NasServer;
import nas.Torrent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J11: torrents and magnet links shared with or opened in the app from other apps. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The dn value "Alpha" is the name this magnet gets in the NAS torrent list, as the first test
     * asserts.
     */
    static final String MAGNET = "magnet:?xt=urn:btih:b63eaa9720ee797667ef58ea35ef7d81ab5d1c16&dn=Alpha";
    private final Application app = RuntimeEnvironment.getApplication();
    private NasServer nas;
    /**
     * Only the panel test builds this, so it stays null elsewhere and teardown has to check before
     * destroying it.
     */
    private ActivityController<PanelActivity> panel;

    @Before
    public void startNas() throws Exception {
        nas = NasServer.start(0, null);
    }

    @After
    public void stopNasAndPanel() {
        // The panel is torn down before the NAS it talks to is stopped.
        if (panel != null) panel.destroy();
        nas.stop();
    }

    private Uri stream(String name, String text) {
        Uri uri = Uri.parse("content://downloads/" + name);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(text.getBytes(ISO_8859_1)));
        return uri;
    }

    private Uri torrent(String name) {
        // Builds a minimal bencoded torrent whose name carries its length prefix, so
        // torrent("beta") contains "4:namebeta". The pieces field is 20 bytes, the size of one
        // piece hash.
        return stream(name + ".torrent", "d8:announce9:udp://x:14:infod6:lengthi1024e4:name" + name.length() + ":" + name
                + "12:piece lengthi16384e6:pieces20:" + "p".repeat(20) + "ee");
    }

    /** Shares the intent with IntentActivity and returns the message it shows, or null when it closes. */
    private String share(Intent intent) {
        // setup() takes the activity through create, start and resume with the shared intent.
        IntentActivity activity = Robolectric.buildActivity(IntentActivity.class, intent).setup().get();
        // The activity's own layout is the first child of the content frame; its first child is a
        // ProgressBar while the share is being handled.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Returns once the activity closes by itself or the ProgressBar has been replaced by the
        // message.
        Screens.await(() -> activity.isFinishing() || !(layout.getChildAt(0) instanceof ProgressBar));
        if (activity.isFinishing()) return null;
        String message = ((TextView) layout.getChildAt(0)).getText().toString();
        // The view after the message dismisses it, and that alone must close the activity.
        layout.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        return message;
    }

    /**
     * Collected into a set, so order and repeated titles do not matter.
     */
    private Set<String> titles() {
        Set<String> titles = new HashSet<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    @Test
    public void sharesGoToTheNasWhileNoPanelIsOpen() throws Exception {
        TestNas.pair(app, nas);
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, torrent("beta"))
                .putExtra(Intent.EXTRA_TEXT, "get " + MAGNET + " or <" + MAGNET + ">");
        Intent view = new Intent(Intent.ACTION_VIEW, torrent("gamma"));
        Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(List.of(torrent("delta"), torrent("epsilon"))));
        for (Intent intent : List.of(send, view, multiple)) {
            // Null means each share closed without a message, leaving its outcome to a
            // notification.
            assertEquals(null, share(intent));
        }
        // A notification counts the items of one share. SEND holds a stream plus the same magnet
        // written twice, yet reads "beta and 1 more", so the repeated link is added once.
        assertEquals(Set.of("Added beta and 1 more", "Added gamma", "Added delta and 1 more"), titles());
        List<String> names = new ArrayList<>();
        for (Torrent t : nas.torrents()) names.add(t.name);
        // Within one share, the stream comes before the magnet taken from the text.
        assertEquals(List.of("beta", "Alpha", "gamma", "delta", "epsilon"), names);

        // With notifications off, the outcome is shown in the activity instead: the app name, then
        // the reason gamma was not added a second time.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals(app.getString(R.string.app_name) + "\nNot added: shared.torrent (already added)",
                share(new Intent(Intent.ACTION_VIEW, torrent("gamma"))));
    }

    @Test
    public void aMagnetViewOrASharedFileWhileThePanelIsOpenGoesToItsAddPage() throws Exception {
        TestNas.pair(app, nas);
        // The magnet closes the share screen and starts PanelActivity aimed at the NAS add page.
        assertEquals(null, share(new Intent(Intent.ACTION_VIEW, Uri.parse(MAGNET))));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PanelActivity.class.getName(), open.getComponent().getClassName());
        panel = Robolectric.buildActivity(PanelActivity.class, open).setup();
        WebView web = panel.get().web;
        String add = nas.baseUrl() + "add?magnet=" + URLEncoder.encode(MAGNET, "UTF-8");
        // The URL must match exactly, including the UTF-8 form encoding of the magnet in the
        // query.
        Screens.await(() -> add.equals(shadowOf(web).getLastLoadedUrl()));
        // Reports the add page as loaded, as the WebView would after loading it.
        shadowOf(web).getWebViewClient().onPageFinished(web, add);

        assertEquals(null, share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, torrent("beta"))));
        // The started intent goes to the panel that is already open through newIntent, rather than
        // building a second panel.
        panel.newIntent(shadowOf(app).getNextStartedActivity());
        // A shared file opens the add page with no query.
        Screens.await(() -> (nas.baseUrl() + "add").equals(shadowOf(web).getLastLoadedUrl()));
        // The page posts "ready:t" through rt16app from the NAS origin. The trailing slash is
        // stripped because origin rules compare only scheme, host and port.
        JavaScriptReplyProxy page = WebViewCompat.postFromPage(web, "rt16app", "ready:t", Uri.parse(nas.baseUrl().replaceAll("/$", "")), true);
        // The panel's first reply to the ready page lists the shared file under the name
        // shared.torrent.
        assertTrue(page.posted.get(0).startsWith("{\"type\":\"files\",\"files\":[{\"name\":\"shared.torrent\""));
        // The file is handed to the add page, not added to the NAS directly.
        assertTrue(nas.torrents().isEmpty());
    }

    @Test
    public void unusableSharesAreExplainedAndWithoutAPairingThePairingScreenOpens() throws Exception {
        // The text has the magnet scheme but no link after it.
        Intent text = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "magnet: no link here");
        // With no pairing saved, nothing is shown here; instead the pairing screen is started with
        // a note.
        assertEquals(null, share(text));
        Intent pairing = shadowOf(app).getNextStartedActivity();
        assertEquals(PairActivity.class.getName(), pairing.getComponent().getClassName());
        assertEquals(app.getString(R.string.need_pairing), pairing.getStringExtra("note"));

        TestNas.pair(app, nas);
        // A bencoded dictionary whose info is an integer, not a dictionary.
        Intent fake = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, stream("fake.torrent", "d4:infoi1ee"));
        assertEquals("Not added: fake.torrent (not a torrent file)", share(fake));
        // Once paired, the same linkless text gets the nothing_found message instead of the
        // pairing screen.
        assertEquals(app.getString(R.string.nothing_found), share(text));
        assertTrue(nas.torrents().isEmpty());
    }
}
