package text;

import java.nio.charset.Charset;

/** kotlin.text.Charsets.UTF_8 under a made-up name. */
public final class Charsets {
    private Charsets() {}

    public static final Charset UTF_8 = kotlin.text.Charsets.UTF_8;
}
