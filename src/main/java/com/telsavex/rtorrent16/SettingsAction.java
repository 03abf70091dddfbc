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

    public SettingsAction(SettingsActivity settingsActivity, int i) {
        this.kind = i;
        this.activity = settingsActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        kotlin.Unit unit = Unit.INSTANCE;
        SettingsActivity settingsActivity = this.activity;
        switch (i) {
            case 0:
                int defaultIndex0 = SettingsActivity.DEFAULT_INDEX;
                Pairing loadConfig = settingsActivity.getSettings().loadConfig();
                // Without a pairing config nothing is fetched and no UI callback runs.
                if (loadConfig != null) {
                    LiveAnswer liveAnswer = null;
                    try {
                        NasClient nasClient = NasClient.INSTANCE;
                        liveAnswer = NasClient.api.fetchLive(NasClient.resolveAddress(settingsActivity, loadConfig), loadConfig.buildAddressList(), loadConfig.token);
                    } catch (Exception unused) {
                    }
                    // Only a successful answer is persisted. A network failure leaves liveAnswer
                    // null, and that null still reaches the UI runnable.
                    if (liveAnswer != null) {
                        settingsActivity.getSettings().pairingPrefs.edit().putBoolean("liveOn", liveAnswer.on).apply();
                    }
                    settingsActivity.runOnUiThread(new ActivityRunnable(settingsActivity, liveAnswer, 1));
                }
                return unit;
            case 1:
                int defaultIndex1 = SettingsActivity.DEFAULT_INDEX;
                settingsActivity.finish();
                return unit;
            case 2:
                int defaultIndex2 = SettingsActivity.DEFAULT_INDEX;
                settingsActivity.startActivity(new Intent(settingsActivity, WelcomeActivity.class));
                return unit;
            case 3:
                int defaultIndex3 = SettingsActivity.DEFAULT_INDEX;
                settingsActivity.getClass();
                Intent putExtra = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.SUBJECT", settingsActivity.getString(R.string.share_subject)).putExtra("android.intent.extra.TEXT", settingsActivity.getString(R.string.share_text, "https://play.google.com/store/apps/details?id=com.telsavex.rtorrent16"));
                Intrinsics.checkNotNullExpressionValue(putExtra, "putExtra(...)");
                settingsActivity.startActivity(Intent.createChooser(putExtra, settingsActivity.getString(R.string.share_app)));
                return unit;
            case 4:
                int defaultIndex4 = SettingsActivity.DEFAULT_INDEX;
                kotlin.Pair versionInfo = settingsActivity.getAppVersion();
                String str = (String) versionInfo.getFirst();
                long longValue = ((Number) versionInfo.getSecond()).longValue();
                String str2 = Build.VERSION.RELEASE;
                Intrinsics.checkNotNullExpressionValue(str2, "RELEASE");
                Intrinsics.checkNotNullParameter(str, "versionName");
                // For example, version 1.2, code 12 on Android 14 gives "Rtorrent 16 for Android
                // 1.2 (12), Android 14".
                String subject = new StringBuilder("Rtorrent 16 for Android ").append(str).append(" (").append(longValue).append("), Android ").append(str2).toString();
                Intrinsics.checkNotNullParameter(subject, "subject");
                StringBuilder sb = new StringBuilder();
                byte[] bytes = subject.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                // Percent-encode everything except unreserved URI characters
                for (byte b : bytes) {
                    // Java bytes are signed, so masking gives 0..255. A space (0x20) becomes
                    // "%20", and the UTF-8 bytes C3 A9 become "%C3%A9".
                    int unsigned = b & 255;
                    if ((65 <= unsigned && unsigned < 91) || ((97 <= unsigned && unsigned < 123) || ((48 <= unsigned && unsigned < 58) || StringsKt.contains("-._~", (char) unsigned, false)))) {
                        sb.append((char) unsigned);
                    } else {
                        sb.append('%');
                        sb.append("0123456789ABCDEF".charAt(unsigned >> 4));
                        // The low nibble is the same whether it is taken from b or from unsigned.
                        sb.append("0123456789ABCDEF".charAt(b & 15));
                    }
                }
                String sb2 = sb.toString();
                Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
                Uri parse = Uri.parse("mailto:feedback@mail.example?subject=".concat(sb2));
                // The encoded subject goes into the mailto URI. The plain subject is also put in
                // EXTRA_SUBJECT.
                Intent putExtra2 = new Intent("android.intent.action.SENDTO", parse).putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"}).putExtra("android.intent.extra.SUBJECT", subject);
                Intrinsics.checkNotNullExpressionValue(putExtra2, "putExtra(...)");
                try {
                    settingsActivity.startActivity(putExtra2);
                } catch (ActivityNotFoundException unused2) {
                    Toast.makeText(settingsActivity, settingsActivity.getString(R.string.feedback_no_mail, "feedback@mail.example"), 1).show();
                }
                return unit;
            default:
                int defaultIndex5 = SettingsActivity.DEFAULT_INDEX;
                return new PairingStore(settingsActivity);
        }
    }
}
