package collections;

import kotlin.collections.ArraysKt;

/** kotlin.collections.ArraysKt.contains(char[], char) under a made-up name. */
public final class CharArrays {
    private CharArrays() {}

    public static boolean contains(char[] chars, char c) { return ArraysKt.contains(chars, c); }
}
