/*
 * Tests the panel web page's bridge, saving downloads and the file picker for uploads. Setup
 * starts a NAS, pairs with it and connects a panel. post() sends a message to the "rt16app"
 * listener as the page at the NAS origin would. The bridge test covers the script and listener
 * origins, handing shared files to the add page, recolouring the bars and signing in again.
 * download() triggers the page's download listener and answers the save-as picker with a chosen
 * URI.
 */
package com.telsavex.rtorrent16;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebViewCompat;
import app.ixrilin.NamedBytes;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import nas.NasServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The panel's page bridge, saving downloads and the upload picker (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NasServer nas;
    private ActivityController<PanelActivity> controller;
    private PanelActivity panel;

    @Before
    public void connect() throws Exception {
        nas = NasServer.start(0, null);
        TestNas.pair(app, nas);
        controller = PanelTest.connect();
        panel = controller.get();
    }

    @After
    public void stopNas() {
        nas.stop();
        controller.destroy();
    }

    @Test
    public void thePageBridgeHandsFilesToTheAddPageRecoloursAndSignsInAgain() throws Exception {
        String base = nas.baseUrl(), origin = base.substring(0, base.length() - 1);
        WebViewCompat.Registry registry = WebViewCompat.registry(panel.web);
        // Both the "rt16app" listener and the single injected script are limited to the NAS
        // origin.
        assertEquals(Set.of(origin), registry.listeners.get("rt16app").allowedOriginRules);
        assertEquals(1, registry.scripts.size());
        assertEquals(Set.of(origin), registry.scripts.get(0).allowedOriginRules);
        byte[] script = getClass().getClassLoader().getResourceAsStream("com/telsavex/rtorrent16/core/page.js").readAllBytes();
        // The injected script must equal the bundled page.js resource read as UTF-8.
        assertEquals(new String(script, StandardCharsets.UTF_8), registry.scripts.get(0).script);

        // A queued shared file makes the next panel intent load the add page instead of the list.
        SharedLists.INSTANCE.mergeEntries(List.of(new NamedBytes("a.torrent", new byte[]{1, 2})), List.of());
        controller.newIntent(new Intent(app, PanelActivity.class));
        assertEquals(base + "add", panel.web.getUrl());
        // The page's "ready" message with tag t1 is answered with the queued files as JSON, the
        // bytes {1, 2} encoded in Base64 as "AQI=", and the queue is then emptied.
        JavaScriptReplyProxy proxy = post("ready:t1");
        assertEquals(List.of("{\"type\":\"files\",\"files\":[{\"name\":\"a.torrent\",\"data\":\"AQI=\"}]}"), proxy.posted);
        assertTrue(SharedLists.store.files.isEmpty());

        // A colour message is applied only with the tag from the ready message. With t0 the stored
        // colour is unchanged; with t1, #336699 is stored as 0xFF336699 (full alpha) and becomes
        // the cover's accent.
        post("bar:t0:#336699");
        assertNotEquals(0xFF336699, bars());
        post("bar:t1:#336699");
        assertEquals(0xFF336699, bars());
        assertEquals(0xFF336699, panel.cover.accentColor);

        String cookie = CookieManager.getInstance().getCookie(base);
        // "signed-out" reloads the page with a new session cookie.
        post("signed-out");
        Screens.await(() -> shadowOf(panel.web).getReloadInvocations() == 1);
        assertNotEquals(cookie, CookieManager.getInstance().getCookie(base));
        // A second "signed-out" right after is ignored: the 500 ms sleep and idle give a reload
        // time to happen, so the count staying at 1 shows it did not.
        post("signed-out");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(panel.web).getReloadInvocations());
    }

    @Test
    public void aPanelDownloadIsSavedWithTheSessionWhereTheUserPicks() throws Exception {
        Uri target = Uri.parse("content://documents/list.html");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Bytes written to the chosen document land in saved, so the test can check the file holds
        // the list page HTML.
        shadowOf(app.getContentResolver()).registerOutputStream(target, saved);
        download(target);
        Screens.await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Saved list.html", ShadowToast.getTextOfLatestToast());
        assertTrue(saved.toString(StandardCharsets.UTF_8).contains("<ul>"));
        // Without cookies the second download cannot fetch the page, so the toast reports the
        // failure instead.
        CookieManager.getInstance().removeAllCookies(null);
        download(target);
        Screens.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Could not save list.html", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUploadPickerHandsThePickedFilesOrNothingToThePage() {
        WebChromeClient chrome = shadowOf(panel.web).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        Uri a = Uri.parse("content://documents/a.torrent"), b = Uri.parse("content://documents/b.torrent");
        Intent picked = new Intent();
        picked.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(a)));
        picked.getClipData().addItem(new ClipData.Item(b));
        // The same chooser flow runs twice, once answered with two picked files and once cancelled
        // with a null result.
        for (Intent result : new Intent[]{picked, null}) {
            assertTrue(chrome.onShowFileChooser(panel.web, answers::add, new Screens.Params()));
            IntentForResult pick = shadowOf(panel).getNextStartedActivityForResult();
            // The upload picker uses request code 11, separate from code 12 used for saving
            // downloads.
            assertEquals(11, pick.requestCode);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            shadowOf(panel).receiveResult(pick.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        }
        // Both clip items come back in their order; a cancelled pick answers the page with null.
        assertArrayEquals(new Uri[]{a, b}, answers.get(0));
        assertNull(answers.get(1));
    }

    private JavaScriptReplyProxy post(String message) {
        String base = nas.baseUrl();
        return WebViewCompat.postFromPage(panel.web, "rt16app", message, Uri.parse(base.substring(0, base.length() - 1)), true);
    }

    private int bars() {
        // The bar colour is kept in the "bars" preferences under "colour", reading 0 when not set.
        return app.getSharedPreferences("bars", 0).getInt("colour", 0);
    }

    /** The panel page starts a download of its own page; the user picks where it goes. */
    private void download(Uri target) {
        // The content disposition supplies the file name "list.html", which the picker must offer
        // as the document title.
        shadowOf(panel.web).getDownloadListener().onDownloadStart(nas.baseUrl() + "torrents", "WebView",
                "attachment; filename=\"list.html\"", "text/html", 0);
        IntentForResult pick = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(12, pick.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
        assertEquals("list.html", pick.intent.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(panel).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(target));
    }
}
