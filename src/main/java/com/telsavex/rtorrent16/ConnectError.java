package com.telsavex.rtorrent16;

import android.content.DialogInterface;

/**
 * The certificate dialog's trust button: pairs with the typed address, pinning the fingerprint the
 * user approved, and sends the one-time code.
 */
public final class ConnectError implements DialogInterface.OnClickListener {
    public final PairActivity activity;
    public final String nasUrl;
    public final String fingerprint;
    public final String code;

    public ConnectError(PairActivity activity, String nasUrl, String fingerprint, String code) {
        this.activity = activity;
        this.nasUrl = nasUrl;
        this.fingerprint = fingerprint;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startPairing(nasUrl, code, fingerprint);
    }
}
