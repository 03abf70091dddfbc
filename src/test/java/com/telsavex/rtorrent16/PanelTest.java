/*
 * Robolectric tests of the panel activity against a local NasServer that each test pairs with
 * through TestNas.pair before launching PanelActivity from the app's launcher intent. Rather than
 * load real pages, the tests drive the WebView client's callbacks directly: they report pages
 * finished, hand in SSL errors, ask how URLs are routed and update visited history, and then check
 * the cover view, started intents, cookies and the NAS's state. The relay tests speak raw HTTP to
 * the panel's local relay over plain sockets through exchange. Static state shared across the
 * process (the key map, the relay server, NasClient.api.host and SharedLists.panelOpen) is reset
 * after every test so the next launch does not inherit it.
 */
package com.telsavex.rtorrent16;

import static com.telsavex.rtorrent16.Screens.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import app.ixrilin.AddressList;
import app.ixrilin.AddressUtil;
import app.ixrilin.Endpoint;
import app.ixrilin.ProbeResult;
import app.ixrilin.RelayConnector;
import app.ui.PairRequest;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import nas.NasServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The panel (issue 7): launch, connect, unpair, navigation, device set-up and re-routing. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    /**
     * Used both as the store password keytool writes with and as the password the PKCS12 store and
     * its key are read back with, so the two must stay the same.
     */
    private static final char[] PASS = "secret".toCharArray();
    private final Application app = RuntimeEnvironment.getApplication();
    private NasServer nas;

    @After
    public void stopNasAndRelay() throws Exception {
        // The relay TLS test never assigns nas, so it is still null there and there is nothing to
        // stop.
        if (nas != null) nas.stop();
        // The keystore stand-in's keys live in the process: the next test starts without a device key.
        keystore.AndroidKeyStore.keys.clear();
        // The relay is process state: the next test's panel starts without it.
        if (PushState.server != null) PushState.server.close();
        // JUnit makes a new PanelTest for each test, but these statics persist in the process, so
        // they are put back to empty values here; the paired-launch test's check that panelOpen
        // became true depends on this reset to false.
        PushState.server = null;
        NasClient.api.host = "";
        SharedLists.panelOpen = false;
    }

    @Test
    public void pairedLaunchConnectsSignsInAndLoadsThePanel() throws Exception {
        nas = NasServer.start(0, null);
        TestNas.pair(app, nas);
        PanelActivity panel = launch();
        // No other activity is started, so a paired launch stays on the panel instead of sending
        // the user to pairing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(SharedLists.panelOpen);
        assertTrue(coverText(panel).contains("Connecting to "));
        String start = nas.baseUrl() + "torrents";
        // await keeps running the main looper while the connect work runs on the app's own
        // threads, and returns once the WebView has been told to load the NAS's torrents page.
        Screens.await(() -> start.equals(shadowOf(panel.web).getLastLoadedUrl()));
        assertTrue(coverText(panel).contains(Uri.parse(nas.baseUrl()).getAuthority() + " (1 of 1)"));
        // Signing in left a session cookie for the NAS's base URL in the shared CookieManager,
        // which the WebView's requests will carry.
        assertTrue(CookieManager.getInstance().getCookie(nas.baseUrl()).contains("nas_session="));
        // Robolectric's WebView loads nothing by itself, so the test reports the page as finished;
        // only then is the cover expected to hide.
        shadowOf(panel.web).getWebViewClient().onPageFinished(panel.web, start);
        assertEquals(View.GONE, panel.cover.root.getVisibility());
    }

    @Test
    public void unreachableNasGivesTheFailureCoverWhoseActionsWork() throws Exception {
        nas = NasServer.start(0, null);
        TestNas.pair(app, nas);
        new PairingStore(app).prefs.edit().putLong("pairedAt", 1).commit();
        // Stopping the server after pairing leaves a stored pairing whose address no longer
        // answers, which is what drives the cover to FAILED.
        nas.stop();
        PanelActivity panel = launch();
        Screens.await(() -> panel.cover.state == ConnectionState.FAILED);
        assertTrue(coverText(panel).contains("Cannot reach ") && coverText(panel).contains(app.getString(R.string.cant_reach_hint)));
        Screens.find(panel.cover.root, panel.getString(R.string.retry)).performClick();
        // Retry switches the state back to CONNECTING at once, before any background work runs, so
        // this check comes before the next await.
        assertEquals(ConnectionState.CONNECTING, panel.cover.state);
        Screens.await(() -> panel.cover.state == ConnectionState.FAILED);
        Screens.find(panel.cover.root, panel.getString(R.string.pair_anew)).performClick();
        Intent pair = shadowOf(app).getNextStartedActivity();
        assertEquals(PairActivity.class.getName(), pair.getComponent().getClassName());
        // Pairing anew starts PairActivity with the "again" extra set to true.
        assertTrue(pair.getBooleanExtra("again", false));
        Screens.find(panel.cover.root, panel.getString(R.string.cancel)).performClick();
        assertTrue(panel.isFinishing());
    }

    @Test
    public void unpairFromTheCoverUnpairsOnTheNasAndWipesThePhone() throws Exception {
        nas = NasServer.start(0, null);
        TestNas.pair(app, nas);
        PanelActivity panel = connect().get();
        // A CA taken from the JVM's default trust store is not the NAS's certificate, so the
        // handler is cancelled and never proceeded: {false, true}.
        assertArrayEquals(new boolean[]{false, true}, sslError(panel, otherCertificate()));
        assertTrue(coverText(panel).contains(app.getString(R.string.err_certificate)));
        Screens.find(panel.cover.root, panel.getString(R.string.unpair)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peek leaves the intent queued so the next line can still take it and check its target.
        Screens.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PairActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Unpairing reaches both sides: the NAS holds no tokens, and the phone holds neither a
        // stored pairing nor the session cookie.
        assertTrue(nas.tokens().isEmpty());
        assertNull(new PairingStore(app).loadConfig());
        assertNull(CookieManager.getInstance().getCookie(nas.baseUrl()));
    }

    @Test
    public void navigationKeepsTheNasInPlaceAndRoutesTheRestAndThePlaceIsReopened() throws Exception {
        nas = NasServer.start(0, null);
        TestNas.pair(app, nas);
        PanelActivity panel = connect().get();
        WebViewClient client = shadowOf(panel.web).getWebViewClient();
        String base = nas.baseUrl(), payment = "https://www.paypal.com/donate?id=1";
        // A URL on the NAS's own origin stays in the WebView: it is neither overridden nor
        // intercepted.
        assertFalse(client.shouldOverrideUrlLoading(panel.web, request(base + "torrents?q=a")));
        assertNull(client.shouldInterceptRequest(panel.web, request(base + "torrents?q=a")));
        // The payment URL is overridden and, if the WebView requests it anyway, answered with 403;
        // it starts no activity, since the first started activity below is the one for
        // example.org.
        assertTrue(client.shouldOverrideUrlLoading(panel.web, request(payment)));
        assertEquals(403, client.shouldInterceptRequest(panel.web, request(payment)).getStatusCode());
        assertTrue(client.shouldOverrideUrlLoading(panel.web, request("https://example.org/a")));
        // Any other web URL is handed to an ACTION_VIEW intent for the system, and exactly one
        // such intent is started.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/a", browser.getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A magnet link is not opened elsewhere but becomes a panel load of the NAS's add page
        // with the link URL-encoded, so "btih:abc" turns up as "btih%3Aabc".
        assertTrue(client.shouldOverrideUrlLoading(panel.web, request("magnet:?xt=urn:btih:abc")));
        String add = shadowOf(panel.web).getLastLoadedUrl();
        assertTrue(add, add.startsWith(base + "add?magnet=") && add.contains("btih%3Aabc"));
        client.onPageFinished(panel.web, add);
        assertTrue(SharedLists.store.links.isEmpty());
        // The certificate the NAS actually serves is accepted, so the handler is proceeded.
        assertTrue(sslError(panel, (X509Certificate) NasClient.api.fetchCertificate(base))[0]);
        // After visiting both the torrents page and the add page, the reopened panel returns to
        // the torrents page, so add pages are not restored as the place.
        client.doUpdateVisitedHistory(panel.web, base + "torrents?q=a", false);
        client.doUpdateVisitedHistory(panel.web, base + "add?magnet=x", false);
        panel.finish();
        PanelActivity again = launch();
        Screens.await(() -> (base + "torrents?q=a").equals(shadowOf(again.web).getLastLoadedUrl()));
    }

    @Test
    public void afterConnectingTheDeviceKeyGoesToTheNasAndTheDeviceIsSetUp() throws Exception {
        // Installs the in-process AndroidKeyStore from the test package so a device key can be
        // made; its key map is cleared after each test.
        keystore.AndroidKeyStore.install();
        // On 127.0.0.1 NasClient hands the device key on only to port 6018, so this NAS must listen there.
        nas = NasServer.start(6018, null);
        TestNas.pair(app, nas);
        connect();
        Screens.await(() -> nas.deviceKey() != null);
        // Device set-up has taken place: a job with this id is pending and the "live" notification
        // channel exists.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(1601));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("live"));
    }

    @Test
    public void aNetworkChangeOrARelayFailureWalksAgain() throws Exception {
        nas = NasServer.start(0, null);
        TestNas.pair(app, nas);
        PanelActivity panel = connect().get();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // The active network is read before it is cleared so that onLost can be passed the network
        // that was lost.
        android.net.Network network = manager.getActiveNetwork();
        shadowOf(manager).setActiveNetworkInfo(null);
        // Each registered network callback is told of the loss, as the system would do when
        // connectivity drops.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        Screens.await(() -> panel.cover.isVisible());
        // The walk that the network change started has ended once walkJob is null again.
        Screens.await(() -> panel.walkJob == null);
        // Reporting the page finished hides the cover once more, so the next step starts from a
        // shown panel.
        shadowOf(panel.web).getWebViewClient().onPageFinished(panel.web, panel.web.getUrl());
        assertFalse(panel.cover.isVisible());
        String relay = PushState.instance.getServer(app).localUrl();
        // Moves sessionTime 5000 ms into the past before the relay is used; after that, a request
        // carrying the right relay cookie gets no bytes back and the cover shows again.
        panel.sessionTime -= 5000;
        assertEquals("", exchange(relay, "GET /torrents HTTP/1.1\r\nHost: x\r\nCookie: rt16relay=" + PushState.secret + "\r\n\r\n"));
        Screens.await(() -> panel.cover.isVisible());
    }

    @Test
    public void theLocalRelayCarriesRequestsOverMutualTlsWithThePinAndTheDeviceKey() throws Exception {
        keystore.AndroidKeyStore.install();
        // Two fresh EC key pairs, one for the NAS server side and one that stands as the phone's
        // device key.
        KeyStore nasKeys = keytool("nas"), phoneKeys = keytool("phone");
        X509Certificate phoneCert = (X509Certificate) phoneKeys.getCertificate("k");
        // The phone's key pair goes under the alias "rt16-device" in the in-process key map, so
        // the relay's client side presents phoneCert.
        keystore.AndroidKeyStore.keys.put("rt16-device", new KeyPair(phoneCert.getPublicKey(), (PrivateKey) phoneKeys.getKey("k", PASS)));
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(nasKeys, PASS);
        X509Certificate[] client = new X509Certificate[1];
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        // The trust manager records whichever client certificate arrives and accepts it, which
        // lets the test check that the phone's certificate was the one sent; server checks throw,
        // since this context acts only as a server.
        tls.init(keys.getKeyManagers(), new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) { client[0] = chain[0]; }
            public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException { throw new CertificateException(); }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        // Bound to loopback on a free port with a backlog of 8; setNeedClientAuth below makes the
        // handshake fail unless the client presents a certificate.
        SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 8, InetAddress.getLoopbackAddress());
        server.setNeedClientAuth(true);
        // A copy-on-write list, because the accept thread adds heads while the test thread reads
        // them.
        List<String> heads = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Each connection's request head is read one byte at a time up to the blank line,
        // recorded, and answered with a fixed 200 "ok" before the socket closes; the loop ends
        // when accept throws after server.close in the finally block.
        new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    String head = "";
                    while (!head.endsWith("\r\n\r\n")) head += (char) socket.getInputStream().read();
                    heads.add(head);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes());
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
        // The pin is the base64 SHA-256 of the NAS certificate's DER encoding; it goes into the
        // address list alongside the server's port.
        String pin = AddressUtil.sha256Base64(nasKeys.getCertificate("k").getEncoded());
        Pairing pairing = new Pairing("token", "user", "nas", new ArrayList<>(), null, new PairRequest(phoneCert.getEncoded(),
                new byte[0], "", new byte[0], new AddressList(0, "", "nas", server.getLocalPort(), pin, false, new ArrayList<>())), null);
        try {
            RelayConnector connector = PushState.instance.loadCredential(pairing);
            PushState.endpoint = new Endpoint(server.getInetAddress().getHostAddress(), server.getLocalPort(), null, true);
            // The probe gets an answer only if the TLS handshake succeeds against the pin and with
            // the phone's key.
            assertEquals(ProbeResult.ANSWERED, RelayConnector.probe$default(connector, PushState.endpoint, null, 14));
            // The probe's request is a GET of /api/public/ping.
            assertTrue(heads.get(0).startsWith("GET /api/public/ping HTTP/1.1\r\n"));
            assertEquals(phoneCert, client[0]);
            String relay = PushState.instance.getServer(app).localUrl();
            // The relay cookie sits among other cookies to show that it is found wherever it
            // appears in the header.
            String request = "GET /torrents HTTP/1.1\r\nHost: " + Uri.parse(relay).getHost() + "\r\nCookie: a=b; rt16relay=" + PushState.secret + "\r\n\r\n";
            assertEquals("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok", exchange(relay, request));
            // The relay forwards the request head byte for byte and hands the NAS's response back
            // unchanged.
            assertEquals(request, heads.get(1));
            // A wrong relay secret gets an empty reply, and nothing reaches the NAS, since heads
            // still holds only two entries.
            assertEquals("", exchange(relay, request.replace(PushState.secret, "x")));
            assertEquals(2, heads.size());
        } finally {
            // Closing the server makes accept throw, which ends the accept thread; endpoint is
            // static, so it is cleared here.
            server.close();
            PushState.endpoint = null;
        }
    }

    /**
     * Sends the raw request and reads until the peer closes the socket; an empty string means the
     * relay closed the connection without answering.
     */
    private static String exchange(String relay, String request) throws Exception {
        try (Socket socket = new Socket(Uri.parse(relay).getHost(), Uri.parse(relay).getPort())) {
            socket.getOutputStream().write(request.getBytes());
            return new String(socket.getInputStream().readAllBytes());
        }
    }

    /**
     * Runs the JDK's own keytool to write a PKCS12 file with one EC secp256r1 key pair under alias
     * "k", with CN set to name, then loads it; a non-zero exit fails the test.
     */
    private static KeyStore keytool(String name) throws Exception {
        Path file = Files.createTempDirectory("keys").resolve("k.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keystore", file.toString(), "-storetype", "PKCS12", "-storepass", new String(PASS), "-alias", "k",
                "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=" + name).start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(file)) {
            store.load(in, PASS);
        }
        return store;
    }

    /**
     * Builds the panel from the launcher intent, as a tap on the app icon would; setup runs it
     * through create, start and resume.
     */
    static ActivityController<PanelActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(PanelActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    private static PanelActivity launch() {
        return start().get();
    }

    /** A launch that connects, with the page loaded as the WebView would report it. */
    static ActivityController<PanelActivity> connect() throws Exception {
        // It waits for the first load so that the finished callback below gets the URL the panel
        // actually asked for.
        ActivityController<PanelActivity> controller = start();
        WebView web = controller.get().web;
        Screens.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return controller;
    }

    /** The WebView's SSL error for a page with this certificate: {proceeded, cancelled}. */
    private static boolean[] sslError(PanelActivity panel, X509Certificate certificate) {
        // Index 0 is set by proceed and index 1 by cancel; both stay false if the client does
        // neither.
        boolean[] answer = new boolean[2];
        shadowOf(panel.web).getWebViewClient().onReceivedSslError(panel.web, new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = true;
            }

            @Override
            public void cancel() {
                answer[1] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, certificate, panel.url));
        return answer;
    }

    /**
     * Any CA from the JVM's default trust store, which differs from the NAS's own certificate; it
     * throws if that store holds no issuers.
     */
    private static X509Certificate otherCertificate() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        return ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()[0];
    }

    /**
     * Walks the cover breadth-first: the list grows as children are appended and the index loop
     * reaches them, so each TextView's text is added in order, one per line; non-breaking spaces
     * become plain ones so that contains checks can use ordinary spaces.
     */
    static String coverText(PanelActivity panel) {
        StringBuilder out = new StringBuilder();
        ArrayList<View> views = new ArrayList<>(List.of(panel.cover.root));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        return out.toString().replace('\u00A0', ' ');
    }
}
