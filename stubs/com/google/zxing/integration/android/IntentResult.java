package com.google.zxing.integration.android;

/** Stand-in for zxing-android-embedded's IntentResult: the scanned text. */
public final class IntentResult {
    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
