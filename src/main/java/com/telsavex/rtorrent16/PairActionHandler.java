/*
 * Runs one of five pairing-screen actions picked by action: 0 launches the QR scanner, 1 shows the
 * typed form, 2 checks the typed address and code and starts pairing on a new thread, 3 opens the
 * demo and any other value opens settings. Actions 0 and 2 do nothing while cx.busy is set. Case 0
 * builds the scan intent by hand from the IntentIntegrator fields, copying each extra by its
 * runtime type.
 */
package com.telsavex.rtorrent16;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import app.ixrilin.AddressUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;
import kotlin.concurrent.ThreadsKt;

/** The pairing screen's button actions; {@code action} selects which one runs. */
public final class PairActionHandler implements Function0 {
	public final int action;
	public final PairActivity cx;

	public PairActionHandler(PairActivity cx, int action) {
		this.action = action;
		this.cx = cx;
	}

	@Override
	public Object invoke() {
		switch (action) {
			case 0:
				if (!cx.busy) {
					IntentIntegrator integrator = new IntentIntegrator(cx);
					// Only QR codes are requested; the list becomes the comma-joined SCAN_FORMATS
					// extra below.
					integrator.desiredBarcodeFormats = Arrays.asList(new String[]{"QR_CODE"});
					String prompt = cx.getString(R.string.pair_scan_prompt);
					HashMap extras = integrator.moreExtras;
					if (prompt != null) {
						extras.put("PROMPT_MESSAGE", prompt);
					}
					// One FALSE value turns off both the beep and the scan orientation lock.
					Boolean off = Boolean.FALSE;
					extras.put("BEEP_ENABLED", off);
					extras.put("SCAN_ORIENTATION_LOCKED", off);
					// With no capture activity set, the library's CaptureActivity is used.
					if (integrator.captureActivity == null) {
						integrator.captureActivity = CaptureActivity.class;
					}
					Class captureActivity = integrator.captureActivity;
					Activity activity = integrator.activity;
					Intent intent = new Intent(activity, captureActivity);
					intent.setAction("com.google.zxing.client.android.SCAN");
					if (integrator.desiredBarcodeFormats != null) {
						StringBuilder formats = new StringBuilder();
						for (String format : (List<String>) integrator.desiredBarcodeFormats) {
							if (formats.length() > 0) {
								formats.append(',');
							}
							formats.append(format);
						}
						intent.putExtra("SCAN_FORMATS", formats.toString());
					}
					// CLEAR_TOP removes activities above an existing scanner instance rather than
					// adding a second one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					// Each extra goes in with the putExtra overload matching its runtime type, so
					// BEEP_ENABLED stays a boolean rather than the text false.
					for (Map.Entry entry : (Set<Map.Entry>) extras.entrySet()) {
						String key = (String) entry.getKey();
						Object value = entry.getValue();
						if (value instanceof Integer) {
							intent.putExtra(key, ((Integer) value).intValue());
							continue;
						}
						if (value instanceof Long) {
							intent.putExtra(key, ((Long) value).longValue());
							continue;
						}
						if (value instanceof Boolean) {
							intent.putExtra(key, ((Boolean) value).booleanValue());
							continue;
						}
						if (value instanceof Double) {
							intent.putExtra(key, ((Double) value).doubleValue());
							continue;
						}
						if (value instanceof Float) {
							intent.putExtra(key, ((Float) value).floatValue());
							continue;
						}
						if (value instanceof Bundle) {
							intent.putExtra(key, (Bundle) value);
							continue;
						}
						if (value instanceof int[]) {
							intent.putExtra(key, (int[]) value);
							continue;
						}
						if (value instanceof long[]) {
							intent.putExtra(key, (long[]) value);
							continue;
						}
						if (value instanceof boolean[]) {
							intent.putExtra(key, (boolean[]) value);
							continue;
						}
						if (value instanceof double[]) {
							intent.putExtra(key, (double[]) value);
							continue;
						}
						if (value instanceof float[]) {
							intent.putExtra(key, (float[]) value);
							continue;
						}
						if (value instanceof String[]) {
							intent.putExtra(key, (String[]) value);
							continue;
						}
						// Other types, such as the PROMPT_MESSAGE string, are sent as their
						// toString() text.
						intent.putExtra(key, value.toString());
					}
					// Android delivers the scan result to this activity's onActivityResult under
					// integrator.requestCode.
					activity.startActivityForResult(intent, integrator.requestCode);
				}
				break;
			case 1:
				cx.showTypedForm();
				break;
			case 2:
				if (!cx.busy) {
					String rawNas = cx.addressInput.getText().toString();
					String nasUrl;
					if (StringsKt.startsWith(StringsKt.trim((CharSequence) rawNas).toString(), "http://", true)) {
						cx.setStatus(cx.getString(R.string.err_http), true);
					} else if ((nasUrl = AddressUtil.normalizeUrl(rawNas)) == null) {
						cx.setStatus(cx.getString(R.string.err_unreachable), true);
					} else {
						// The code is checked only after the address has normalized.
						String code = AddressUtil.normalizeCode(cx.codeInput.getText().toString());
						if (code == null) {
							cx.setStatus(cx.getString(R.string.err_bad_code), true);
						} else {
							cx.setBusy(true);
							BackgroundTask2 task = new BackgroundTask2(nasUrl, cx, code);
							// Starts a non-daemon thread at once, with default class loader, name
							// and priority, to run the pairing task.
							ThreadsKt.thread(true, false, null, null, -1, task);
						}
					}
				}
				break;
			case 3:
				cx.startActivity(new android.content.Intent(cx, DemoActivity.class));
				break;
			default:
				cx.startActivity(new android.content.Intent(cx, SettingsActivity.class));
				break;
		}
		return kotlin.Unit.INSTANCE;
	}
}
