package app.compat;

import android.content.Intent;
import android.webkit.WebChromeClient;

/** R8's outline of an Android API call under a made-up name. */
public final class BooleanSequenceFactory {
    private BooleanSequenceFactory() {}

    public static Intent createIntent(WebChromeClient.FileChooserParams params) { return params.createIntent(); }
}
