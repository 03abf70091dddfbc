/*
 * Shows an indeterminate spinner with a sending label while IntentTask works on the incoming
 * intent. Without a saved pairing it opens PairActivity with a note and closes instead. Otherwise
 * IntentTask gets the layout, the pairing store, the pairing and the isMagnet flag, and
 * showMessageView can later replace that content with a message and an OK button.
 */
package com.telsavex.rtorrent16;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import app.util2.AppUtils;
import kotlin.text.StringsKt;
import kotlin.concurrent.ThreadsKt;

public final class IntentActivity extends ThemedActivity {
    public static int placeholderCode;

    /**
     * Clears the layout and shows the message with an OK button wired through
     * LiveBlockedClickListener to DispatchAction(1, this).
     */
    public final void showMessageView(final LinearLayout layout, final String message) {
        layout.removeAllViews();
        AppUtils.addCentered(layout, AppUtils.bodyText(this, message), 0);
        DispatchAction finishAction = new DispatchAction(1, this);
        Button okButton = new Button(this);
        okButton.setText(R.string.ok);
        okButton.setAllCaps(false);
        okButton.setOnClickListener(new LiveBlockedClickListener(3, finishAction));
        AppUtils.addCentered(layout, okButton, AppUtils.dpToPx(this, 12));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NasClient.applyLanguage(this);
        PairingStore store = new PairingStore(this);
        Pairing pairing = store.loadConfig();
        boolean isMagnet = false;
        Intent intent = getIntent();
        // isMagnet stays false unless the intent is ACTION_VIEW; then it tells whether the data
        // scheme (null when there is no data) is "magnet", ignoring case.
        if (Intrinsics.areEqual(intent.getAction(), Intent.ACTION_VIEW)) {
            Uri data = intent.getData();
            String scheme = data != null ? data.getScheme() : null;
            isMagnet = StringsKt.equals(scheme, "magnet", true);
        }
        // With no saved pairing nothing is handed on, and the activity closes after opening
        // pairing.
        if (pairing == null) {
            startActivity(new Intent(this, PairActivity.class).putExtra("note", getString(R.string.need_pairing)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AppUtils.dpToPx(this, 24), AppUtils.dpToPx(this, 24), AppUtils.dpToPx(this, 24), AppUtils.dpToPx(this, 24));
        ProgressBar progress = new ProgressBar(this);
        progress.setIndeterminate(true);
        AppUtils.addCentered(layout, progress, 0);
        String sendingText = getString(R.string.sending);
        TextView label = AppUtils.bodyText(this, sendingText);
        label.setGravity(Gravity.CENTER);
        AppUtils.addCentered(layout, label, AppUtils.dpToPx(this, 12));
        // The content is 300dp wide and as tall as it needs.
        setContentView(layout, new ViewGroup.LayoutParams(AppUtils.dpToPx(this, 300), ViewGroup.LayoutParams.WRAP_CONTENT));

        ThreadsKt.thread(true, false, null, null, -1, new IntentTask(this, layout, isMagnet, store, pairing));
    }
}
