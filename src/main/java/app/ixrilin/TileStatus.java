/*
 * Six tile states; tiles compare their tone by identity of these constants.
 */
package app.ixrilin;

public enum TileStatus {
    ACTIVE, WAITING, QUEUED, ERROR, DONE, STALE
}
