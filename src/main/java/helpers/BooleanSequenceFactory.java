package helpers;

import java.io.InputStream;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.text.CharsKt;

/** Kotlin stdlib helpers under another made-up name. */
public final class BooleanSequenceFactory {
    private BooleanSequenceFactory() {}

    /** CharsKt.equals(c, other, ignoreCase). */
    public static boolean charEquals(char c, char other, boolean ignoreCase) { return CharsKt.equals(c, other, ignoreCase); }

    public static byte[] readBytes(InputStream stream) { return ByteStreamsKt.readBytes(stream); }

    /** CollectionsKt.listOf(element). */
    public static <T> List<T> toPathList(T element) { return CollectionsKt.listOf(element); }
}
