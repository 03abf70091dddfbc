package i4;

import kotlin.jvm.internal.Intrinsics;

/** kotlin.jvm.internal.Intrinsics under R8's name, with R8's member names. */
public class i_2 {
    i_2() {}

    public static boolean a(Object first, Object second) { return Intrinsics.areEqual(first, second); }

    public static void b(Object value) { Intrinsics.checkNotNull(value); }

    public static void d(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }

    public static void e(Object value, String name) { Intrinsics.checkNotNullParameter(value, name); }

    public static void g(String property) { Intrinsics.throwUninitializedPropertyAccessException(property); }
}
