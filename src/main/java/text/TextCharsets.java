package text;

import java.nio.charset.Charset;

/** kotlin.text.Charsets.UTF_8 under a made-up name. */
public final class TextCharsets {
    private TextCharsets() {}

    public static final Charset DEFAULT = kotlin.text.Charsets.UTF_8;
}
