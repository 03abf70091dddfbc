package app.compat;

import android.content.Intent;
import android.webkit.WebChromeClient;

/** The upload picker's intent: WebChromeClient.FileChooserParams.createIntent(). */
public final class BooleanSequenceFactory {
    private BooleanSequenceFactory() {}

    public static Intent createIntent(WebChromeClient.FileChooserParams params) { return params.createIntent(); }
}
