/*
 * Enumerates four playback commands, PAUSE, RESUME, OPEN and TRAILER, with no fields.
 */
package app.ixrilin;

public enum PlaybackCommand {
   PAUSE,
   RESUME,
   OPEN,
   TRAILER;
}
