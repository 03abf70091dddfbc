package com.telsavex.rtorrent16;

import android.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.collections.CollectionsKt;

/**
 * mode 0: asks the user to trust the NAS certificate, showing a short fingerprint of it;
 * mode 1: applies the result of an address check to the panel;
 * other modes: copies one socket's input to another socket until it ends, then closes both.
 */
public final class BackgroundTask3 implements Runnable {
	public final int mode;
	public final Object host;
	public final Object extra;
	public final Object first;
	public final Object second;

	/**
	 * Mode 1 constructor: first is the newly fetched address and second the earlier one, and the
	 * panel reloads only if they differ.
	 */
	public BackgroundTask3(PanelActivity host, ShutdownHandler extra, String first, String second) {
		mode = 1;
		this.host = host;
		this.extra = extra;
		this.first = first;
		this.second = second;
	}

	public BackgroundTask3(Object host, Object first, Object second, Serializable extra, int mode) {
		this.mode = mode;
		this.host = host;
		this.first = first;
		this.second = second;
		this.extra = extra;
	}

	@Override
	public void run() {
		switch (mode) {
			case 0: {
				PairActivity activity = (PairActivity) host;
				String fingerprint = (String) first;
				String nasUrl = (String) second;
				String code = (String) extra;
				// The busy state is cleared before the dialog appears, so the screen is usable
				// whether the user confirms or cancels.
				activity.setBusy(false);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.pair_cert_title);
				String shortFingerprint = "";
				decode: {
					byte[] bytes;
					try {
						bytes = Base64.getUrlDecoder().decode(fingerprint);
					} catch (Exception e) {
						// A fingerprint that cannot be decoded leaves the short form empty, but the
						// dialog is still shown.
						break decode;
					}
					// only the first 8 bytes make up the short fingerprint
					Iterable head = EmptyList.INSTANCE;
					// For example, 32 decoded bytes keep bytes 0 to 7, 3 bytes keep all three, and
					// 0 bytes leave the list empty.
					if (8 < bytes.length) {
						ArrayList list = new ArrayList<>(8);
						head = list;
						int taken = 0;
						for (byte b : bytes) {
							list.add(Byte.valueOf(b));
							if (++taken == 8) {
								break;
							}
						}
					} else if (bytes.length != 0) {
						if (bytes.length != 1) {
							ArrayList list = new ArrayList<>(bytes.length);
							head = list;
							for (byte b : bytes) {
								list.add(Byte.valueOf(b));
							}
						} else {
							head = CollectionsKt.listOf(bytes[0]);
						}
					}
					String hex = CollectionsKt.joinToString(head, "", "", "", -1, "...", new ValueMapper(13));
					// groups of four characters separated by spaces
					int length = hex.length();
					// The capacity is the group count rounded up: 16 characters give 4 groups and
					// 18 give 5.
					ArrayList groups = new ArrayList<>(length / 4 + (length % 4 == 0 ? 0 : 1));
					int next;
					for (int start = 0; start >= 0 && start < length; start = next) {
						next = start + 4;
						// The last group is cut at the end of the string, so a length not
						// divisible by four gives a shorter final group.
						CharSequence group = hex.subSequence(start, next >= 0 && next <= length ? next : length);
						groups.add(group.toString());
					}
					shortFingerprint = CollectionsKt.joinToString(groups, " ", "", "", -1, "...", null);
				}
				// Cancel has no listener; only the positive button passes the fingerprint on to
				// ConnectError.
				builder.setMessage(activity.getString(R.string.pair_cert_body, shortFingerprint)).setPositiveButton(R.string.pair_cert_yes, new ConnectError(activity, nasUrl, fingerprint, code)).setNegativeButton(R.string.cancel, null).show();
				return;
			}
			case 1: {
				PanelActivity activity = (PanelActivity) host;
				ShutdownHandler check = (ShutdownHandler) extra;
				String result = (String) first;
				String previous = (String) second;
				// Only the check still recorded on the panel may act, so a result from a
				// superseded check never clears the newer one.
				if (activity.pendingJob == check) {
					activity.pendingJob = null;
					// Reload only when the address changed and the screen is alive; a null result
					// against a non-null previous address counts as changed.
					if (!check.stopped && !activity.isFinishing() && !activity.isDestroyed() && !Intrinsics.areEqual(result, previous)) {
						activity.showPage(false);
					}
				}
				return;
			}
			default: {
				Socket source = (Socket) first;
				Socket target = (Socket) second;
				AtomicBoolean done = (AtomicBoolean) extra;
				InputStream in;
				OutputStream out;
				try {
					in = source.getInputStream();
					out = target.getOutputStream();
				} catch (IOException e) {
					// The IOException is rethrown unwrapped because run() cannot declare it; the
					// sockets are not closed on this path.
					throw BackgroundTask3.<RuntimeException>sneakyThrow(e);
				}
				byte[] buffer = new byte[32768];
				try {
					while (true) {
						int read = in.read(buffer);
						if (read < 0) {
							break;
						}
						out.write(buffer, 0, read);
						// Flushing after each chunk keeps relayed data from being held back while
						// waiting for more input.
						out.flush();
					}
				} catch (IOException e) {
					// the connection ended; both sockets are closed below
				}
				// Reached on end of stream or on any read or write error; the shared flag goes
				// along with both sockets.
				app.ixrilin.RelayServer.closeOnce(done, source, target);
				return;
			}
		}
	}

	/** Rethrows a checked exception unchanged from run(). */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
