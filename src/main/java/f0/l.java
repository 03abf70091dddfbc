package f0;

/**
 * androidx.webkit's WebViewFeatureInternal under R8's name: c is WEB_MESSAGE_LISTENER and b() its
 * isSupportedByWebView(), handed on to WebViewFeature.
 */
public final class l {
    public static final l c = new l("WEB_MESSAGE_LISTENER");

    private final String feature;

    private l(String feature) { this.feature = feature; }

    public boolean b() { return androidx.webkit.WebViewFeature.isFeatureSupported(feature); }
}
