package app.live;

import android.app.Notification;

public abstract class ProgressStyles {
    /**
     * A single segment of length 1000. Segment lengths are relative to the total of all segments
     * in the style.
     */
    public static Notification.ProgressStyle.Segment fullSegment() {
        return new Notification.ProgressStyle.Segment(1000);
    }

    public static Notification.ProgressStyle.Segment segment(int length) {
        return new Notification.ProgressStyle.Segment(length);
    }

    public static Notification.ProgressStyle newProgressStyle() {
        return new Notification.ProgressStyle();
    }

    public static void noOp() {}

    /**
     * Only this class hands a ProgressStyle on as a Notification.Style: below API 36, where the
     * class is missing, the verifier would otherwise fail LiveNotifier as a whole.
     */
    public static void setStyle(Notification.Builder builder, Notification.ProgressStyle style) {
        builder.setStyle(style);
    }

    public static void setShortText(Notification.Builder builder, String shortText) {
        // This sets the short text shown for the notification's critical display.
        builder.setShortCriticalText(shortText);
    }

}
