package i4;

/** kotlin.jvm.internal.Intrinsics as CommonUtilsKt names it, with R8's member names: those of i4.i_2. */
public final class Intrinsics extends i_2 {
    private Intrinsics() {}
}
