/*
 * Decides what happens when a web view starts a download. In the demo (kind 0) it only shows a
 * toast. In the panel (any other kind) it does nothing until pairing is set, then sorts the URL. A
 * URL matching any of the panel's addresses is saved to a file the user picks, while payment
 * links, magnet links (matched case-insensitively) and everything else go to
 * PanelActivity.dispatch as NOWHERE, ADD or BROWSER. For a save, pendingFile holds the URL and the
 * guessed file name until the document picker answers.
 */
package com.telsavex.rtorrent16;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.util.ArrayList;

import app.ixrilin.Address;
import app.ixrilin.DonationLinks;
import app.ixrilin.EntryPoint;
import app.util2.AppUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DownloadStartListener implements DownloadListener {
    public final int kind;
    public final ThemedActivity host;

    public DownloadStartListener(ThemedActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onDownloadStart(String url, String _userAgent, String contentDisposition, String mimetype, long _length) {
        switch (kind) {
            case 0: {
                DemoActivity instance = (DemoActivity) host;
                Toast.makeText(instance, R.string.demo_no_download, Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                PanelActivity panel = (PanelActivity) host;
                // A null URL fails here, even when no pairing is set.
                Intrinsics.checkNotNull(url);
                if (panel.pairing == null) {
                    break;
                }

                ArrayList<Address> origins = panel.addressList();
                EntryPoint destination = AppUtils.matchesAnyAddress(url, origins)
                        ? EntryPoint.SAVE
                        : AppUtils.matchesAnyAddress(url, origins)
                        ? EntryPoint.PANEL
                        : DonationLinks.isPaymentUrl(url)
                        ? EntryPoint.NOWHERE
                        : StringsKt.startsWith(url, "magnet:", true)
                                ? EntryPoint.ADD
                                : EntryPoint.BROWSER;

                if (destination != EntryPoint.SAVE) {
                    panel.dispatch(destination, url);
                    break;
                }

                // let the user pick where the file goes; the result arrives with request code 12
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                panel.pendingFile = new kotlin.Pair(url, fileName);

                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType((mimetype == null || StringsKt.isBlank(mimetype)) ? "application/octet-stream" : mimetype);
                // The guessed name is offered as the suggested title of the new document.
                Intrinsics.checkNotNullExpressionValue(intent.putExtra(Intent.EXTRA_TITLE, fileName), "putExtra(...)");

                try {
                    panel.startActivityForResult(intent, 12);
                } catch (ActivityNotFoundException unused) {
                    // When no app can create documents, the pending pair is cleared so that no
                    // stale save waits for a result.
                    panel.pendingFile = null;
                }
                break;
        }
    }
}
