/*
 * Runs one connection attempt for the panel and posts every UI change through runOnUiThread, so it
 * can be invoked on a background thread. It walks the pairing's addresses, reporting progress
 * through LinesUiCallback, then logs in at the address found and reloads the pairing from the
 * store. After that it posts the success action, registers the device key, drains the queue for
 * that address and starts a live fetch. A stop seen after the walk ends the attempt silently. No
 * address, or any exception, is reported to the UI instead.
 */
package com.telsavex.rtorrent16;

import app.ixrilin.Session;
import app.util2.AppUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConnectTask implements Function0 {
    public final PanelActivity activity;
    public final Pairing pairing;
    public final ShutdownHandler shutdown;
    /**
     * Passed unchanged into every runnable this task posts.
     */
    public final int requestId;

    public ConnectTask(PanelActivity activity, Pairing pairing, ShutdownHandler shutdown, int requestId) {
        this.activity = activity;
        this.pairing = pairing;
        this.shutdown = shutdown;
        this.requestId = requestId;
    }

    @Override
    public final Object invoke() {
        PanelActivity panelActivity = activity;
        Pairing pairing = this.pairing;
        ShutdownHandler shutdown = this.shutdown;
        int requestId = this.requestId;

        PanelActivity.Companion companion = PanelActivity.Companion;
        try {
            NasClient nasClient = NasClient.INSTANCE;

            String address = NasClient.walkAddresses(panelActivity, pairing, shutdown, new LinesUiCallback(panelActivity, requestId));

            // Checked only once, after the walk; a stop requested later does not halt login or any
            // step after it.
            if (shutdown.stopped) return Unit.INSTANCE;

            if (address == null) {

                // The walk found no address, so DelayedPanelAction with mode 0 reports that on the
                // UI thread and nothing further runs.
                panelActivity.runOnUiThread(new DelayedPanelAction(requestId, panelActivity, 0));
                return Unit.INSTANCE;
            }

            PairingStore pairingStore = panelActivity.store;
            // store is a late-initialized property; reading it before it is set throws here rather
            // than going on with null.
            if (pairingStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }

            Session session = NasClient.login(pairingStore, pairing, address);

            PairingStore pairingStore2 = panelActivity.store;
            if (pairingStore2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            // Re-reads the pairing after login; the key registration below uses this reloaded
            // value, not the pairing the task was built with.
            panelActivity.pairing = pairingStore2.loadConfig();

            // Posted before key registration, so the UI shows the session while the remaining
            // steps still run on this thread.
            panelActivity.runOnUiThread(new ActionRunnable(requestId, panelActivity, address, session));

            DeviceKeyManager.init(panelActivity);
            Pairing currentConfig = panelActivity.pairing;
            // When the reloaded pairing is null only key registration is skipped; the queue drain
            // and live fetch still run.
            if (currentConfig != null) {
                PairingStore pairingStore3 = panelActivity.store;
                if (pairingStore3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                nasClient.registerDeviceKey(panelActivity, pairingStore3, currentConfig, address, session);
            }

            int eventsCode = EventsJob.placeholderCode;
            AppUtils.drainQueue(panelActivity, address);

            panelActivity.fetchLive(address, false);

        } catch (Exception e) {

            // An exception from the walk, login, key registration, drain or fetch ends up here and
            // goes to the UI with mode 0; the task still returns Unit.
            panelActivity.runOnUiThread(new CallbackRunnable(requestId, panelActivity, e, 0));
        }

        return Unit.INSTANCE;
    }
}
