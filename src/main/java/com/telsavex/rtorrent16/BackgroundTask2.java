/*
 * Packs one of four background or UI jobs into a single no-argument Kotlin function, chosen by the
 * constructor that builds it. Each constructor stores its arguments in the same three untyped
 * fields, but in a different order, and sets kind to match. Kind 0 fetches the NAS certificate and
 * hands its fingerprint to the pairing screen. Kind 1 reports a pairing result. Kind 2 logs in and
 * posts the session back to the panel. Kind 3 points the panel's WebView at a new base address.
 * Kinds 0 and 2 do network work and send their outcome through runOnUiThread, so they are meant to
 * run off the UI thread.
 */
package com.telsavex.rtorrent16;

import android.webkit.WebView;
import kotlin.collections.EmptyList;
import app.util.CommonUtilsKt;
import kotlin.Unit;
import support.ShareInbox;
import kotlin.jvm.internal.Intrinsics;
import app.ixrilin.AddressUtil;
import app.ixrilin.Session;

import java.security.cert.Certificate;
import java.util.ArrayList;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;

public final class BackgroundTask2 implements Function0 {
  /**
   * Selects the branch in invoke. Values 0, 1 and 2 have their own cases, and 3, set only by the
   * panel/base/session constructor, falls to default.
   */
  public final int kind;
  /**
   * What holder, payload and subject hold depends on kind. For example, holder is the code for
   * kind 0 but the pairing for kind 1, so each case must cast them as its constructor stored them.
   */
  public final Object holder;
  public final Object payload;
  public final Object subject;

  public BackgroundTask2(PanelActivity panel, Pairing pairing, String baseUrl) {
    this.kind = 2;
    this.holder = panel;
    this.payload = pairing;
    this.subject = baseUrl;
  }

  public BackgroundTask2(PanelActivity panel, Pairing pairing, java.util.ArrayList orphans) {
    this.kind = 1;
    this.subject = panel;
    this.holder = pairing;
    this.payload = orphans;
  }

  public BackgroundTask2(PanelActivity panel, String base, Session session) {
    this.kind = 3;
    this.holder = panel;
    this.subject = base;
    this.payload = session;
  }

  public BackgroundTask2(java.lang.String nasUrl, PairActivity activity, java.lang.String code) {
    this.kind = 0;
    this.subject = nasUrl;
    this.payload = activity;
    this.holder = code;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0: {
        final var nasUrl = (String) this.subject;
        final var activity = (PairActivity) this.payload;
        final var code = (String) this.holder;

        try {
          // A network call. Any exception from it, from encoding or from hashing is caught below
          // and shown on the pairing screen.
          Certificate certificate = NasClient.api.fetchCertificate(nasUrl);
          byte[] encoded = certificate.getEncoded();
          // The fingerprint is the Base64 SHA-256 of the certificate's DER encoding. It goes to
          // the UI together with the address and the code.
          String fingerprint = AddressUtil.sha256Base64(encoded);
          activity.runOnUiThread(new BackgroundTask3(activity, fingerprint, nasUrl, code, 0));
        } catch (Exception error) {
          // PairErrorRunnable kind 1 clears the busy state and shows the error's description.
          activity.runOnUiThread(new PairErrorRunnable(activity, error, 1));
        }
        return Unit.INSTANCE;
      }
      case 1: {
        final var panel = (PanelActivity) this.subject;
        final var pairing = (Pairing) this.holder;
        final var orphans = (java.util.ArrayList) this.payload;

        PairingStore store = panel.store;
        // A null store means the panel has not set it yet. The Kotlin intrinsic then throws the
        // usual uninitialized-property exception, so the following throw is never reached.
        if (store == null) {
          Intrinsics.throwUninitializedPropertyAccessException("store");
          throw null;
        }
        // The empty list is passed as the final argument of the result notification.
        CommonUtilsKt.notifyPairingResult(panel, store, pairing, orphans, EmptyList.INSTANCE);
        return Unit.INSTANCE;
      }
      case 2: {
        final var panel = (PanelActivity) this.holder;
        final var pairing = (Pairing) this.payload;
        final var baseUrl = (String) this.subject;

        try {
          PairingStore store = panel.store;
          if (store == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
          }
          // If login throws, ActivityRunnable kind 0 reports the error on the UI thread instead of
          // posting the session.
          final var session = NasClient.login(store, pairing, baseUrl);

          panel.runOnUiThread(new UiRunnable(panel, baseUrl, session));
        } catch (Exception error) {
          panel.runOnUiThread(new ActivityRunnable(panel, error, 0));
        }
        return Unit.INSTANCE;
      }
      default: {
        final var panel = (PanelActivity) this.holder;
        final var base = (String) this.subject;
        final var session = (Session) this.payload;

        // The session's start path is the landing page unless the saved "place" preference
        // overrides it in the last branch.
        String start = session.start;
        // The old base is kept before it is overwritten, so the page already showing can be moved
        // over to the new base.
        final var previousBase = panel.url;

        panel.url = base;

        panel.registerScripts();

        // NotificationHelper.contentIntent puts this extra when a notification is tapped. A
        // missing extra counts as empty.
        String initial = panel.getIntent().getStringExtra("path");
        if (initial == null) {
          initial = "";
        }

        // The path extra is used only once.
        panel.getIntent().removeExtra("path");

        WebView web = panel.web;

        if (web == null) {
          Intrinsics.throwUninitializedPropertyAccessException("web");
          throw null;
        }

        // The WebView is read and loaded here, and Android requires those calls on the UI thread,
        // so this kind must be posted there.
        final java.lang.String showing = web.getUrl();

        boolean noShares = true;
        // Reads the pending share lists under the same monitor other users of SharedLists take, so
        // it does not see them halfway through a change.
        synchronized (SharedLists.INSTANCE) {
          ShareInbox lists = SharedLists.store;
          if (!lists.files.isEmpty() || !lists.links.isEmpty()) {
            noShares = false;
          }
        }

        // Order of precedence: pending shared files or links, then the path extra, then the
        // current page moved to the new base, then the saved place or the session start.
        if (!noShares) {
          panel.loadDocStart();
        } else if (initial.length() > 0) {
          WebView web2 = panel.web;
          if (web2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
          }
          web2.loadUrl(base.concat(initial));
        } else if (previousBase != null && showing != null && StringsKt.startsWith(showing, previousBase, false)) {
          WebView web2 = panel.web;
          if (web2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
          }
          web2.loadUrl(base.concat(StringsKt.removePrefix(showing, previousBase)));
        } else {
          WebView web2 = panel.web;
          if (web2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
          }
          PairingStore store = panel.store;
          if (store == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
          }
          // An empty saved place counts as unset, so the session's start path is used.
          java.lang.String place = store.pairingPrefs.getString("place", null);
          if (place != null && place.length() > 0) {
            start = place;
          }

          web2.loadUrl(base.concat(start));
        }
        return Unit.INSTANCE;
      }
    }
  }
}
