package errors;

/** kotlin.NoWhenBranchMatchedException under a made-up name. */
public final class NoWhenBranchMatched extends kotlin.NoWhenBranchMatchedException {
}
