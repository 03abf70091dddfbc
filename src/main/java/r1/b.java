package r1;

import java.util.List;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.text.CharsKt;

/** R8's grab-bag class: CharsKt.isWhitespace, CollectionsKt.listOf(element) and the app's JSON parser. */
public final class b {
    private b() {}

    public static boolean n(char c) { return CharsKt.isWhitespace(c); }

    public static <T> List<T> p(T element) { return CollectionsKt.listOf(element); }

    public static Map<String, Object> q(String text) { return json.JsonParser.parse(text); }
}
