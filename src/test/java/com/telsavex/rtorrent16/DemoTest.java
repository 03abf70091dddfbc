/*
 * Robolectric tests that open the demo screen the way the pairing screen's demo button does, then
 * drive it through its WebView client, chrome client, page messages and notification buttons. The
 * first test checks which URLs the bundled-asset handler answers and which get a 404, along with
 * the settings, back and close controls. The second checks link routing and the page message
 * channel. The third picks files and steps a simulated download through its states, reading them
 * from the static DownloadTracker, and checks that closing the demo clears that tracker.
 */
package com.telsavex.rtorrent16;

import static com.telsavex.rtorrent16.Screens.request;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.webkit.WebViewCompat;
import app.live.DownloadTracker;
import app.ixrilin.LiveDl;
import app.ixrilin.LiveSlot;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J19: the demo screen, its bundled pages, links, page messages, picker and simulated downloads. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {
    /**
     * Base of every demo URL, the WebView asset host plus the demo prefix. Page names are appended
     * to it to build requests.
     */
    static final String DEMO = "https://appassets.androidplatform.net/demo/";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A document provider answering the display name of each picked file. */
    public static class Picked extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /** The demo as the pairing screen's demo button opens it. */
    private ActivityController<DemoActivity> openDemo() {
        // Starts from the real pairing screen and clicks its demo entry, so the intent under test
        // is the one the app itself builds.
        Activity pair = Robolectric.buildActivity(PairActivity.class).setup().get();
        Screens.click(pair, app.getString(R.string.demo_entry));
        Intent demo = shadowOf(app).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), demo.getComponent().getClassName());
        // setup() takes the demo through create, start and resume with that intent.
        return Robolectric.buildActivity(DemoActivity.class, demo).setup();
    }

    /**
     * Reads the whole response stream as UTF-8 text.
     */
    static String body(WebResourceResponse response) throws Exception {
        return new String(response.getData().readAllBytes(), UTF_8);
    }

    @Test
    public void theDemoShowsItsBarAndServesItsBundledPages() throws Exception {
        DemoActivity demo = openDemo().get();
        assertNotNull(Screens.find(demo.getWindow().getDecorView(), app.getString(R.string.demo_marker)));
        WebView web = demo.webView;
        // The demo opens on its quick page.
        assertEquals(DEMO + "quick", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each page route here gets an HTML answer: the bare base, index.html, a path with a query
        // and a nested path. Every answer sets the signed-in flag in localStorage at the start of
        // head, posts ready with its token, and contains a file input.
        for (String page : new String[]{"quick", "", "index.html", "add?magnet=x", "torrents/12/"}) {
            WebResourceResponse response = client.shouldInterceptRequest(web, request(DEMO + page));
            assertEquals("text/html", response.getMimeType());
            String html = body(response);
            assertTrue(html.contains("<head><script>try{localStorage.setItem('rt16.demo.signedin','1')"));
            assertTrue(html.contains("app.postMessage('ready:' + token)"));
            assertTrue(html.contains("<input type=\"file\""));
        }
        // A query string after an asset name still serves style.css, typed text/css with utf-8
        // encoding.
        WebResourceResponse css = client.shouldInterceptRequest(web, request(DEMO + "style.css?v=1"));
        assertEquals("text/css", css.getMimeType());
        assertEquals("utf-8", css.getEncoding());
        assertTrue(body(css).startsWith("body{"));
        // Each of these must give a 404 with an empty body: an api path, a path that climbs out
        // with .., an unknown asset, another prefix on the same host, and the demo path on another
        // host.
        for (String outside : new String[]{DEMO + "api/file", DEMO + "a/../index.html", DEMO + "missing.png",
                "https://appassets.androidplatform.net/other/index.html", "https://example.org/demo/"}) {
            WebResourceResponse response = client.shouldInterceptRequest(web, request(outside));
            assertEquals(404, response.getStatusCode());
            assertEquals("", body(response));
        }

        Screens.click(demo, app.getString(R.string.settings_title));
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With history behind the page, a visited-history update leaves a back callback in place,
        // and invoking it calls goBack exactly once.
        shadowOf(web).setCanGoBack(true);
        client.doUpdateVisitedHistory(web, DEMO + "add", false);
        demo.backCallback.onBackInvoked();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Once there is no history left, the next update removes the callback, leaving it null.
        shadowOf(web).setCanGoBack(false);
        client.doUpdateVisitedHistory(web, DEMO + "quick", false);
        assertNull(demo.backCallback);
        Screens.click(demo, app.getString(R.string.demo_close));
        assertTrue(demo.isFinishing());
    }

    @Test
    public void linksAndPageMessagesAreRouted() {
        ActivityController<DemoActivity> controller = openDemo();
        DemoActivity demo = controller.get();
        WebView web = demo.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Demo URLs stay in the WebView (false). The donation link is consumed without starting
        // any activity, and any other https link goes out as a browsable VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(web, request(DEMO + "add")));
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.paypal.com/donate")));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://example.org/help")));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://example.org/help", browser.getDataString());

        // Messages are posted on the rt16app channel from the asset origin as the main frame. The
        // last bar colour, sent with the ready token t1, must show as opaque 0xFF112233 on both
        // the content host and the WebView.
        Uri origin = Uri.parse("https://appassets.androidplatform.net");
        WebViewCompat.postFromPage(web, "rt16app", "ready:t1", origin, true);
        WebViewCompat.postFromPage(web, "rt16app", "bar:t0:#ff0000", origin, true);
        WebViewCompat.postFromPage(web, "rt16app", "bar:t1:#112233", origin, true);
        ViewGroup host = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0xFF112233, ((ColorDrawable) host.getBackground()).getColor());
        assertEquals(0xFF112233, shadowOf(web).getBackgroundColor());
        // A download request from the page shows the demo_no_download toast.
        WebViewCompat.postFromPage(web, "rt16app", "demo-download", origin, true);
        assertEquals(app.getString(R.string.demo_no_download), ShadowToast.getTextOfLatestToast());

        String magnet = "magnet:?xt=urn:btih:5301D943B64FA79BC6E1AB36FAE18DEC67995BFB&dn=Sintel";
        // A magnet link is intercepted and reloaded as the demo add page, with the whole magnet
        // URL encoded in its magnet parameter. The lead slot in the tracker is then named Sintel.
        assertTrue(client.shouldOverrideUrlLoading(web, request(magnet)));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(DEMO + "add?magnet=magnet%3A%3Fxt%3Durn"));
        assertEquals("Sintel", ((LiveSlot) DownloadTracker.slots.get(lead().key)).name);
        // Ends the demo the same way the last test does; there, ending it is shown to clear
        // DownloadTracker.state.
        demo.finish();
        controller.destroy();
    }

    /**
     * Returns the tracked item whose key equals the tracker's lead key, or null when none matches.
     * It throws if DownloadTracker.state is null.
     */
    static LiveDl lead() {
        for (LiveDl item : (Iterable<LiveDl>) DownloadTracker.state.items) if (item.key.equals(DownloadTracker.state.lead)) return item;
        return null;
    }

    /**
     * Sends the live notification's button broadcast for the demo item with the given op, then
     * drains the main looper so the receiver has run before the next assertion.
     */
    private void tap(String op) {
        app.sendBroadcast(new Intent(app, ActionReceiver.class).putExtra("hash", "demo").putExtra("id", "live-demo").putExtra("op", op));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedFilesStartSimulatedDownloadsThatAdvancePauseResumeAndEndWithTheDemo() throws Exception {
        Robolectric.setupContentProvider(Picked.class, "picked");
        ActivityController<DemoActivity> controller = openDemo();
        DemoActivity demo = controller.get();
        WebView web = demo.webView;
        // A one-slot array lets the lambda keep the URIs that the chooser callback receives.
        Uri[][] answer = new Uri[1][];
        // A true return means the demo takes over the chooser. It then starts a picker for result
        // with request code 21.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked -> answer[0] = picked, new Screens.Params()));
        ShadowActivity.IntentForResult pick = shadowOf(demo).getNextStartedActivityForResult();
        assertEquals(21, pick.requestCode);
        Uri sintel = Uri.parse("content://picked/sintel.torrent"), notes = Uri.parse("content://picked/notes.txt");
        // The clip holds notes first and sintel second, and the callback must get them in that
        // order. The non-torrent pick does not stop the torrent from starting a simulated
        // download.
        ClipData clip = ClipData.newRawUri("", notes);
        clip.addItem(new ClipData.Item(sintel));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(demo).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertArrayEquals(new Uri[]{notes, sintel}, answer[0]);
        assertEquals("Sintel", ((LiveSlot) DownloadTracker.slots.get(lead().key)).name);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The live tile is posted under the tag live and shows the item's title. A freshly started
        // item is in the est state.
        Notification tile = shadowOf(manager).getNotification("live", 939);
        assertEquals("Sintel (2010)", tile.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("est", lead().state);

        Thread.sleep(8000); // the demo's times are wall-clock seconds: an estimate turns into a download after 8 s
        // After the wall-clock wait, advancing the main looper by 5 s runs what the demo
        // scheduled, and the item must then be in dl.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("dl", lead().state);
        // Pause and resume from the notification buttons move the item from dl to pau and back to
        // dl.
        tap("pause");
        assertEquals("pau", lead().state);
        tap("resume");
        assertEquals("dl", lead().state);

        // Closing and destroying the demo must cancel the live tile and set the tracker state to
        // null.
        Screens.click(demo, app.getString(R.string.demo_close));
        controller.destroy();
        assertNull(shadowOf(manager).getNotification("live", 939));
        assertNull(DownloadTracker.state);
    }
}
