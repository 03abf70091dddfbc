package androidx.datastore.preferences.protobuf;

/** R8's outlines of hash steps and string joins; no library holds them (R8 parked them in this package). */
public final class d_2 {
    private d_2() {}

    /** One step of a data-class hash: (hash + value's hash, 0 for null) * multiplier. */
    public static int a(int hash, Object value, int multiplier) { return (hash + (value == null ? 0 : value.hashCode())) * multiplier; }

    public static String b(int number, String prefix) { return prefix + number; }

    public static String c(String first, int second, String third, int fourth) { return first + second + third + fourth; }

    public static String d(Object first, String second) { return first + second; }

    public static String e(String first, Object second, String third) { return first + second + third; }

    public static String f(StringBuilder builder, Object first, Object second) { return builder.append(first).append(second).toString(); }
}
