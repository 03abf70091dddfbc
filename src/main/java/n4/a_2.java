package n4;

import java.nio.charset.Charset;
import kotlin.text.Charsets;

/** kotlin.text.Charsets under R8's name: a is UTF_8, b is ISO_8859_1. */
public final class a_2 {
    private a_2() {}

    public static final Charset a = Charsets.UTF_8;
    public static final Charset b = Charsets.ISO_8859_1;
}
