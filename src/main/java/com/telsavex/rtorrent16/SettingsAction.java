/*
 * Deferred settings-screen actions, each capturing the SettingsActivity and a kind. Kind 0 fetches
 * over the network and hands its result to the UI thread through runOnUiThread. The other kinds
 * start activities or finish the screen directly. Each branch returns Unit except the last one,
 * which returns a value.
 */
package com.telsavex.rtorrent16;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import app.ixrilin.LiveAnswer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0 fetches live state, 1 closes, 2 opens the welcome screen, 3 shares the app, 4 composes
 * feedback mail, and any other kind builds the PairingStore.
 */
public final class SettingsAction implements Function0 {
    public final SettingsActivity activity;
    public final int kind;

    public SettingsAction(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        SettingsActivity settingsActivity = this.activity;
        switch (this.kind) {
            case 0:
                Pairing pairing = settingsActivity.getSettings().loadConfig();
                // With no saved pairing there is nothing to query, and the branch returns without
                // touching the UI.
                if (pairing != null) {
                    LiveAnswer liveAnswer = null;
                    try {
                        // Any failure while resolving the address or fetching leaves liveAnswer
                        // null, and ActivityRunnable still receives that null.
                        liveAnswer = NasClient.api.fetchLive(NasClient.resolveAddress(settingsActivity, pairing), pairing.buildAddressList(), pairing.token);
                    } catch (Exception unused) {
                    }
                    if (liveAnswer != null) {
                        // Only a successful answer updates the stored liveOn flag; after a failed
                        // fetch the previous value stays.
                        settingsActivity.getSettings().pairingPrefs.edit().putBoolean("liveOn", liveAnswer.on).apply();
                    }
                    settingsActivity.runOnUiThread(new ActivityRunnable(settingsActivity, liveAnswer, 1));
                }
                return unit;
            case 1:
                settingsActivity.finish();
                return unit;
            case 2:
                settingsActivity.startActivity(new Intent(settingsActivity, WelcomeActivity.class));
                return unit;
            case 3:
                settingsActivity.getClass();
                // The store listing URL is formatted into share_text, and createChooser lets the
                // user pick the app that receives it.
                Intent share = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.SUBJECT", settingsActivity.getString(R.string.share_subject)).putExtra("android.intent.extra.TEXT", settingsActivity.getString(R.string.share_text, "https://play.google.com/store/apps/details?id=com.telsavex.rtorrent16"));
                Intrinsics.checkNotNullExpressionValue(share, "putExtra(...)");
                settingsActivity.startActivity(Intent.createChooser(share, settingsActivity.getString(R.string.share_app)));
                return unit;
            case 4:
                kotlin.Pair versionInfo = settingsActivity.getAppVersion();
                String versionName = (String) versionInfo.getFirst();
                long versionCode = ((Number) versionInfo.getSecond()).longValue();
                String release = Build.VERSION.RELEASE;
                Intrinsics.checkNotNullExpressionValue(release, "RELEASE");
                Intrinsics.checkNotNullParameter(versionName, "versionName");
                // The subject carries the version name, version code and Android release. For
                // example, name 1.2, code 12 on Android 14 ends with "1.2 (12), Android 14".
                String subject = new StringBuilder("Rtorrent 16 for Android ").append(versionName).append(" (").append(versionCode).append("), Android ").append(release).toString();
                Intrinsics.checkNotNullParameter(subject, "subject");
                StringBuilder sb = new StringBuilder();
                byte[] bytes = subject.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                // Percent-encode everything except unreserved URI characters
                for (byte b : bytes) {
                    // b & 255 turns the signed byte into the range 0..255, so the high bytes of
                    // multibyte UTF-8 characters are not negative.
                    int unsigned = b & 255;
                    // The ranges 65..90, 97..122 and 48..57 are ASCII A-Z, a-z and 0-9. Together
                    // with -._~ these characters pass through unchanged.
                    if ((65 <= unsigned && unsigned < 91) || ((97 <= unsigned && unsigned < 123) || ((48 <= unsigned && unsigned < 58) || StringsKt.contains("-._~", (char) unsigned, false)))) {
                        sb.append((char) unsigned);
                    } else {
                        sb.append('%');
                        // The high nibble comes first, then the low nibble, as uppercase hex. A
                        // space (32) gives %20, and byte 195 gives 195>>4=12 and 195&15=3, so %C3.
                        sb.append("0123456789ABCDEF".charAt(unsigned >> 4));
                        sb.append("0123456789ABCDEF".charAt(b & 15));
                    }
                }
                String encoded = sb.toString();
                Intrinsics.checkNotNullExpressionValue(encoded, "toString(...)");
                // The encoded subject goes into the mailto query, and the unencoded subject is
                // also passed as EXTRA_SUBJECT.
                Uri mailto = Uri.parse("mailto:feedback@mail.example?subject=".concat(encoded));
                Intent mail = new Intent("android.intent.action.SENDTO", mailto).putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"}).putExtra("android.intent.extra.SUBJECT", subject);
                Intrinsics.checkNotNullExpressionValue(mail, "putExtra(...)");
                try {
                    settingsActivity.startActivity(mail);
                } catch (ActivityNotFoundException unused2) {
                    Toast.makeText(settingsActivity, settingsActivity.getString(R.string.feedback_no_mail, "feedback@mail.example"), Toast.LENGTH_LONG).show();
                }
                return unit;
            default:
                // The default kind returns a new PairingStore rather than Unit, so the caller gets
                // the store as the result.
                return new PairingStore(settingsActivity);
        }
    }
}
