/*
 * Three refresh choices, nothing, quiet or afresh, in this ordinal order.
 */
package app.ixrilin;

public enum RefreshMode {
    NOTHING,
    QUIET,
    AFRESH
}
