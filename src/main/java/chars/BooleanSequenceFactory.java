package chars;

import java.io.InputStream;
import kotlin.io.ByteStreamsKt;
import kotlin.text.CharsKt;

/** Kotlin stdlib helpers under a made-up name. */
public final class BooleanSequenceFactory {
    private BooleanSequenceFactory() {}

    public static int checkRadix(int radix) { return CharsKt.checkRadix(radix); }

    public static boolean isWhitespace(char c) { return CharsKt.isWhitespace(c); }

    /** ByteStreamsKt.readBytes(stream). */
    public static byte[] readAllBytes(InputStream stream) { return ByteStreamsKt.readBytes(stream); }
}
