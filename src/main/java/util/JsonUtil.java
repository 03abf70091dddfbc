package util;

import java.util.List;

public final class JsonUtil {
    public static String quote(String text) {
        return app.json.Json.quote(text);
    }

    public static List listOf(Object element) {
        return kotlin.collections.CollectionsKt.listOf(element);
    }
}
