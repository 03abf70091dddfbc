package core;

/**
 * kotlin.Pair as the Java code reads it, by its fields first and second (kotlin.Pair keeps them
 * private). Pairs that go to Kotlin code or to the library are kotlin.Pair itself.
 */
public class ValuePair {
    public final Object first;
    public final Object second;

    public ValuePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
