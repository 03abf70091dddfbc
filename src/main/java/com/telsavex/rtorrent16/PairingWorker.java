/*
 * Does blocking network work and reports back with runOnUiThread; the mode depends on the
 * constructor used. Mode 0 pairs with the NAS, saves the pairing, clears the push relay fields and
 * posts success or the error to the pairing screen; mode 1 fetches an address for the panel, null
 * on failure. The fields hold different objects per mode, so each case casts them in its own
 * order.
 */
package com.telsavex.rtorrent16;

import a1.KeyBundle;
import kotlin.jvm.internal.Intrinsics;
import app.ui.PairRequest;
import app.ixrilin.Address;
import app.ixrilin.NetUtil;
import app.ixrilin.PairedDevice;
import app.ixrilin.ServerClient;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/**
 * mode 0: claims a pairing with the NAS, stores it and reports back to the pairing screen;
 * mode 1: runs an address check for the panel and hands the result to the UI thread.
 */
public final class PairingWorker implements Function0 {
	public final int mode;
	public final String text;
	public final Object first;
	public final Object second;
	public final Object third;

	public PairingWorker(PairActivity cx, String pin, String nasUrl, String code) {
		mode = 0;
		this.text = pin;
		this.first = cx;
		this.second = nasUrl;
		this.third = code;
	}

	@Override
	public Object invoke() {
		String result = null;
		switch (mode) {
			case 0: {
				String pin = text;
				PairActivity cx = (PairActivity) first;
				String nasUrl = (String) second;
				String code = (String) third;
				try {
					PairRequest request = new PairRequest(CollectionsKt.listOf(pin));
					// A missing device key leaves both publicKey and keyId null, and the pairing
					// is still sent.
					KeyBundle keys = DeviceKeyManager.INSTANCE.obtainDeviceKey(cx);
					ServerClient api = NasClient.api;
					String clientId = NasClient.deviceName(cx);
					String publicKey;
					if (keys != null) {
						publicKey = NetUtil.base64UrlEncode((byte[]) keys.publicKey);
					} else {
						publicKey = null;
					}
					String keyId;
					if (keys != null) {
						keyId = (String) keys.keyId;
					} else {
						keyId = null;
					}
					PairedDevice paired = api.pairDevice(nasUrl, request, code, clientId, publicKey, keyId);
					// The address the user entered always comes first in the list that is saved.
					List entered = CollectionsKt.listOf(new Address(nasUrl, pin));
					// other routable addresses the NAS reports
					ArrayList reported = paired.addresses;
					ArrayList others = new ArrayList<>();
					int size = reported.size();
					for (int i = 0; i < size; i++) {
						Address a = (Address) reported.get(i);
						// Drops reported entries that repeat nasUrl or fail isRoutableUrl.
						if (!Intrinsics.areEqual(a.url, nasUrl) && NetUtil.isRoutableUrl(a.url)) {
							others.add(a);
						}
					}
					List combined = CollectionsKt.plus(entered, others);
					ArrayList addresses = new ArrayList<>();
					int combinedSize = combined.size();
					for (int i = 0; i < combinedSize; i++) {
						Address a = (Address) combined.get(i);
						// Example: reported B with an empty pin and C with pin p, both routable,
						// give entered, B, C here and save entered and C; the entered address
						// stays even with an empty pin.
						if (a.pin.length() > 0 || Intrinsics.areEqual(a.url, nasUrl)) {
							addresses.add(a);
						}
					}
					PairingStore store = new PairingStore(cx);
					// loadConfig runs before savePairing, so on a repeat pairing old holds what
					// was stored before.
					Pairing old = cx.getIntent().getBooleanExtra("again", false) ? store.loadConfig() : null;
					store.savePairing(paired.token, paired.user, paired.nas, addresses, nasUrl, paired.remote);
					// Relay fields are reset together under the PushState lock, so readers holding
					// that lock never see a partly cleared registration.
					synchronized (PushState.instance) {
						PushState.phoneKey = null;
						PushState.endpoint = null;
						PushState.cachedKey = "";
					}
					if (old != null) {
						String oldToken = old.token;
						// Only a replaced token is unpaired, with an empty body; failures there do
						// not fail the pairing.
						if (!oldToken.equals(paired.token)) {
							try {
								NasClient.api.executeRequest(nasUrl, "api/public/app/unpair", request, oldToken, new byte[0], "application/json");
							} catch (Exception e) {
								// best effort
							}
						}
					}
					cx.runOnUiThread(new ActivityTask(cx, 4));
				} catch (Exception e) {
					// Any failure above, including in pairDevice or savePairing, reaches the
					// pairing screen instead of the success task.
					cx.runOnUiThread(new PairErrorRunnable(cx, e, 0));
				}
				return Unit.INSTANCE;
			}
			default: {
				PanelActivity activity = (PanelActivity) second;
				Pairing pairing = (Pairing) third;
				ShutdownHandler check = (ShutdownHandler) first;
				String previous = text;
				try {
					result = NasClient.fetchAddress(activity, pairing, check, 8);
				} catch (Exception e) {
					// result stays null
				}
				// BackgroundTask3 drops this unless check is still the panel's pendingJob, and
				// reloads the page only when result differs from previous, so a null after a
				// failure counts as a change.
				activity.runOnUiThread(new BackgroundTask3(activity, check, result, previous));
				return Unit.INSTANCE;
			}
		}
	}

	/**
	 * Mode 1 keeps check in first and the previous result in text.
	 */
	public PairingWorker(PanelActivity activity, Pairing pairing, ShutdownHandler check, String previous) {
		mode = 1;
		this.second = activity;
		this.third = pairing;
		this.first = check;
		this.text = previous;
	}
}
