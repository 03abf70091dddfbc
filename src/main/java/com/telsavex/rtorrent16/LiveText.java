package com.telsavex.rtorrent16;

import android.content.Context;
import android.text.format.DateFormat;

import app.ixrilin.TextKey;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Date;
import kotlin.NoWhenBranchMatchedException;

/**
 * Turns TextKey values into localized strings and formats times in the device's time style.
 */
public final class LiveText {
    public final Context context;

    public LiveText(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * seconds are Unix epoch seconds. For example, 3600 is 01:00 UTC, shown in the default time
     * zone with the user's 12- or 24-hour setting.
     */
    public final String formatTime(long seconds) {
        String timeString = DateFormat.getTimeFormat(this.context).format(new Date(1000 * seconds));
        Intrinsics.checkNotNullExpressionValue(timeString, "format(...)");
        return timeString;
    }

    /**
     * The switch uses the ordinal, so the order of TextKey constants must match this table.
     * Reordering or inserting a constant silently changes the string shown, and an ordinal above
     * 45 throws NoWhenBranchMatchedException. args must fit the chosen string's placeholders.
     */
    public final String format(TextKey textKey, Object... args) {
        Intrinsics.checkNotNullParameter(textKey, "w");
        int resId;
        switch (textKey.ordinal()) {
            case 0:
                resId = R.string.live_downloading;
                break;
            case 1:
                resId = R.string.live_downloading_pct;
                break;
            case 2:
                resId = R.string.live_estimating;
                break;
            case 3:
                resId = R.string.live_waiting_peers;
                break;
            case 4:
                resId = R.string.live_waiting_peers_note;
                break;
            case 5:
                resId = R.string.live_waiting_meta;
                break;
            case 6:
                resId = R.string.live_checking;
                break;
            case 7:
                resId = R.string.live_queued;
                break;
            case 8:
                resId = R.string.live_queued_note;
                break;
            case 9:
                resId = R.string.live_paused;
                break;
            case 10:
                resId = R.string.live_paused_note;
                break;
            case 11:
                resId = R.string.live_err_disk;
                break;
            case 12:
                resId = R.string.live_err_disk_note;
                break;
            case 13:
                resId = R.string.live_err_kill;
                break;
            case 14:
                resId = R.string.live_err_kill_note;
                break;
            case 15:
                resId = R.string.live_err_other;
                break;
            case 16:
                resId = R.string.live_err_other_note;
                break;
            case 17:
                resId = R.string.live_done;
                break;
            case 18:
                resId = R.string.live_done_in;
                break;
            case 19:
                resId = R.string.live_seeding;
                break;
            case 20:
                resId = R.string.live_all_title;
                break;
            case 21:
                resId = R.string.live_all_line;
                break;
            case 22:
                resId = R.string.live_all_count;
                break;
            case 23:
                resId = R.string.live_all_closes;
                break;
            case 24:
                resId = R.string.live_stale;
                break;
            case 25:
                resId = R.string.live_stale_note;
                break;
            case 26:
                resId = R.string.live_more;
                break;
            case 27:
                resId = R.string.live_more_queue;
                break;
            case 28:
                resId = R.string.live_of;
                break;
            case 29:
                resId = R.string.live_dur_min;
                break;
            case 30:
                resId = R.string.live_dur_h;
                break;
            case 31:
                resId = R.string.live_size_of;
                break;
            case 32:
                resId = R.string.live_hidden;
                break;
            case 33:
                resId = R.string.live_private;
                break;
            case 34:
                resId = R.string.live_a11y_dl;
                break;
            case 35:
                resId = R.string.live_a11y_dl_plain;
                break;
            case 36:
                resId = R.string.live_a11y_est;
                break;
            case 37:
                resId = R.string.live_a11y_wait;
                break;
            case 38:
                resId = R.string.live_a11y_meta;
                break;
            case 39:
                resId = R.string.live_a11y_chk;
                break;
            case 40:
                resId = R.string.live_a11y_q;
                break;
            case 41:
                resId = R.string.live_a11y_pau;
                break;
            case 42:
                resId = R.string.live_a11y_err;
                break;
            case 43:
                resId = R.string.live_a11y_done;
                break;
            case 44:
                resId = R.string.live_a11y_stale;
                break;
            case 45:
                resId = R.string.live_demo;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // getString receives a copy, not the caller's array.
        Object[] argsCopy = Arrays.copyOf(args, args.length);
        String string = this.context.getString(resId, argsCopy);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    /**
     * Same as the one-argument constructor, but without the null check on context.
     */
    public LiveText(Context context, boolean ignored) {
        this.context = context;
    }
}
