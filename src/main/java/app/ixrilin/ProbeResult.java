package app.ixrilin;

/** The outcome of probing an endpoint. */
public enum ProbeResult {
    /**
     * ordinal() and values() follow this order, so reordering changes them.
     */
    ANSWERED,

    REFUSED,

    NO_ANSWER,

    OTHER_CERT,

    NOT_FOUND,

    NO_ROUTE,
}
