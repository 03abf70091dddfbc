package state;

/** Process-wide state that NotificationHelper keeps. */
public final class NotificationState {
    private NotificationState() {}

    /** When the last "added" event was shown (epoch ms); 0 before any. */
    public static volatile long lastAdded;
}
