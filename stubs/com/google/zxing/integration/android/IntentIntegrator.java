package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;

import java.util.Collection;
import java.util.HashMap;

/**
 * Stand-in for zxing-android-embedded's IntentIntegrator. The scan request is built by the caller
 * (PairActionHandler starts the scan itself), so the fields it reads are public here;
 * parseActivityResult reads the scanner's answer.
 */
public class IntentIntegrator {
    public static final int REQUEST_CODE = 0x0000c0de;

    public final Activity activity;
    public Class<?> captureActivity;
    public Collection<String> desiredBarcodeFormats;
    public final HashMap<String, Object> moreExtras = new HashMap<>();
    public int requestCode = REQUEST_CODE;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    /** Null for other request codes; else the scanned text, null when the scan was cancelled. */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        return new IntentResult(resultCode == Activity.RESULT_OK && intent != null
                ? intent.getStringExtra("SCAN_RESULT") : null);
    }
}
