package b0;

/** kotlin.NoWhenBranchMatchedException under R8's name. */
public final class b extends kotlin.NoWhenBranchMatchedException {
}
