/*
 * Tests the pairing screen end to end against a live NAS. The typed pairing path shows the
 * certificate fingerprint for confirmation; the scanned QR path pairs without it. Wrong codes,
 * another certificate, plain http, malformed codes and bad QR texts each set a red status and
 * issue no token. Pairing again revokes the old token and clears push state. The screen's side
 * buttons and caller note are also checked. Helpers type an address and code, feed a scan result,
 * check the status line and check every effect of a finished pairing.
 */
package com.telsavex.rtorrent16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import java.util.Base64;
import nas.NasServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NasServer nas;
    private PairActivity pair;

    @Before
    public void open() throws Exception {
        nas = NasServer.start(0, null);
        // Notification permission is granted up front, so pairing does not stop to request it; the
        // re-pairing test denies it to check the request.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        pair = Robolectric.buildActivity(PairActivity.class).setup().get();
        Screens.idle();
    }

    @After
    public void stop() {
        nas.stop();
    }

    @Test
    public void typedAddressAndCodeShowTheFingerprintThenTrustPairsAndOpensThePanel() {
        type(nas.baseUrl().substring("https://".length()), nas.code());
        Screens.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        StringBuilder hex = new StringBuilder();
        byte[] pin = Base64.getUrlDecoder().decode(nas.pin());
        // Builds the expected fingerprint from the first 8 pin bytes as uppercase hex, with a
        // space after every second byte. For example, bytes 0A 1B 2C 3D 4E 5F 60 71 give "0A1B
        // 2C3D 4E5F 6071" after the trailing space is trimmed.
        for (int i = 0; i < 8; i++) hex.append(String.format("%02X", pin[i])).append(i % 2 == 1 ? " " : "");
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(hex.toString().trim()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertPaired();
    }

    @Test
    public void aWrongCodeOrAnotherCertificateShowsTheErrorInRed() {
        // Picks a ten-digit code that is sure to differ from the NAS code: "1111111111" if the
        // real one is all zeros, else "0000000000".
        type(nas.baseUrl(), nas.code().equals("0000000000") ? "1111111111" : "0000000000");
        Screens.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Screens.await(() -> !pair.busy);
        assertStatus(R.string.err_code, true);
        // Replacing the pin in the QR text makes the NAS certificate fail to match, giving the
        // certificate error.
        scanned(nas.qrText().replace(nas.pin(), "A".repeat(43)));
        Screens.await(() -> !pair.busy);
        assertStatus(R.string.err_certificate, true);
        // Neither failed attempt may leave a token on the NAS.
        assertTrue(nas.tokens().isEmpty());
    }

    @Test
    public void plainHttpAndAMalformedCodeAreRefusedBeforeAnyCall() {
        // Plain http is refused at once with err_http, before any dialog or network call.
        type(nas.baseUrl().replace("https:", "http:"), nas.code());
        assertStatus(R.string.err_http, true);
        pair.addressInput.setText(nas.baseUrl());
        // "ABCDE" has the wrong form for a code, so the button sets err_bad_code and the screen
        // never becomes busy.
        pair.codeInput.setText("ABCDE");
        Screens.click(pair, app.getString(R.string.pair_button));
        assertStatus(R.string.err_bad_code, true);
        assertFalse(pair.busy);
        Screens.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aScannedQrCodePairsWithoutTheDialog() {
        Screens.click(pair, app.getString(R.string.pair_scan));
        // The scan request asks the scanner for QR codes only.
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(pair).getNextStartedActivityForResult();
        assertEquals("QR_CODE", scan.intent.getStringExtra("SCAN_FORMATS"));
        android.app.Activity scanner = Robolectric.buildActivity(
                com.journeyapps.barcodescanner.CaptureActivity.class, scan.intent).setup().get();
        ((TextView) scanner.findViewById(android.R.id.edit)).setText(nas.qrText());
        scanner.findViewById(android.R.id.button1).performClick();
        // The scanner's result code and intent are passed back as the system would after the
        // scanner finishes.
        shadowOf(pair).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertPaired();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void scannerResultsThatDoNotPair() {
        // A plain cancel keeps the typed layout hidden; a cancel flagged MISSING_CAMERA_PERMISSION
        // shows it so the user can type instead.
        pair.onActivityResult(0xc0de, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, pair.typedLayout.getVisibility());
        pair.onActivityResult(0xc0de, android.app.Activity.RESULT_CANCELED, new Intent().putExtra("MISSING_CAMERA_PERMISSION", true));
        assertEquals(View.VISIBLE, pair.typedLayout.getVisibility());
        // Each of three texts must give err_bad_qr without starting a pairing: a corrupted c
        // value, a foreign URL and an incomplete percent escape "%2".
        scanned(nas.qrText().replace("c=", "c=X"));
        assertStatus(R.string.err_bad_qr, true);
        scanned("https://example.com/?a=1");
        assertStatus(R.string.err_bad_qr, true);
        scanned(nas.qrText().replace("c=", "c=%2"));
        assertStatus(R.string.err_bad_qr, true);
        assertFalse(pair.busy);
    }

    @Test
    public void pairingAgainRevokesTheOldTokenAndResetsTheRelay() throws Exception {
        // An existing pairing and stale push state exist before pairing again, so the test can
        // check both are replaced.
        String oldToken = TestNas.pair(app, nas).token;
        PushState.endpoint = new app.ixrilin.Endpoint("old.example", 1, "old", true);
        PushState.cachedKey = "old|pin";
        shadowOf(app).denyPermissions("android.permission.POST_NOTIFICATIONS");
        pair = Robolectric.buildActivity(PairActivity.class, new Intent(app, PairActivity.class).putExtra("again", true)).setup().get();
        scanned(nas.qrText());
        Screens.await(() -> shadowOf(pair).getLastRequestedPermission() != null);
        // With the permission denied, pairing requests it with request code 7.
        assertEquals(7, shadowOf(pair).getLastRequestedPermission().requestCode);
        // The result -1 is a denial; pairing must still finish without the permission.
        pair.onRequestPermissionsResult(7, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{-1});
        assertPaired();
        assertFalse(nas.tokens().contains(oldToken));
        assertNull(PushState.endpoint);
        // The old token is revoked on the NAS, the push endpoint is cleared and the cached key is
        // emptied.
        assertEquals("", PushState.cachedKey);
    }

    @Test
    public void theCallersNoteShowsInRedAndTheSideButtonsOpenTheDemoSettingsAndLinks() {
        String note = app.getString(R.string.need_pairing);
        pair = Robolectric.buildActivity(PairActivity.class, new Intent(app, PairActivity.class).putExtra("note", note)).setup().get();
        // A note passed by the caller is shown in the danger colour.
        assertEquals(app.getColor(R.color.danger), ((TextView) Screens.find(pair.getWindow().getDecorView(), note)).getCurrentTextColor());
        Screens.click(pair, app.getString(R.string.demo_entry));
        assertEquals(DemoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Screens.click(pair, app.getString(R.string.settings_title));
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Screens.click(pair, "toolsite.example");
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.toolsite.example/", link.getDataString());
    }

    private void scanned(String text) {
        // Delivers a scan result as the scanner would, under request code 0xc0de with the text in
        // SCAN_RESULT.
        pair.onActivityResult(0xc0de, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }

    private void assertStatus(int text, boolean red) {
        assertEquals(app.getString(text), pair.statusText.getText().toString());
        // red selects the danger colour; otherwise the status must use the muted ink colour.
        assertEquals(app.getColor(red ? R.color.danger : R.color.ink_muted), pair.statusText.getCurrentTextColor());
    }

    private void assertPaired() {
        // The pairing screen finishes and starts the panel.
        Screens.await(() -> pair.isFinishing());
        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals(PanelActivity.class.getName(), panel.getComponent().getClassName());
        Pairing saved = new PairingStore(app).loadConfig();
        // The NAS must hold exactly one token, the one saved locally, which also shows any earlier
        // token was removed.
        assertEquals(nas.tokens(), java.util.List.of(saved.token));
        assertTrue(new PairingStore(app).pairingPrefs.getLong("pairedAt", 0) > 0);
        // A finished pairing records pairedAt and schedules job 1601.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(1601));
    }

    private void type(String address, String code) {
        // The typed fields are revealed first, then filled and submitted with the pair button.
        Screens.click(pair, app.getString(R.string.pair_type));
        pair.addressInput.setText(address);
        pair.codeInput.setText(code);
        Screens.click(pair, app.getString(R.string.pair_button));
    }
}
