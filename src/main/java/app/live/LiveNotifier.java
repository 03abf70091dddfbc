/*
 * Turns a saved download snapshot into one ongoing notification and keeps that snapshot current.
 * update runs applyAnswer and then saveState, which write the "live" preferences. refresh then
 * goes through loadState and StatusCodec.buildRow to produce a row, and postNotification and
 * buildNotification render it. A row is drawn as a segmented ProgressStyle on BAKLAVA and later,
 * and as custom RemoteViews from buildRemoteViews on older versions. cachePictures saves pictures
 * as cache/live/<key>.jpg, which refresh later reads back. applyLocalAction and clearLocal manage
 * an optional "local" state that refresh prefers over the server state, and clear wipes the
 * preferences, the cached pictures and the posted notification.
 */
package app.live;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.telsavex.rtorrent16.ActionReceiver;
import com.telsavex.rtorrent16.DemoActivity;
import com.telsavex.rtorrent16.LiveText;
import com.telsavex.rtorrent16.NasClient;
import com.telsavex.rtorrent16.Pairing;
import com.telsavex.rtorrent16.PanelActivity;
import com.telsavex.rtorrent16.R;
import com.telsavex.rtorrent16.ValueMapper;

import app.ixrilin.LiveAnswer;
import app.ixrilin.LiveDl;
import app.ixrilin.LiveOptions;
import app.ixrilin.LiveSlot;
import app.ixrilin.LiveState;
import app.ixrilin.IxriLin;
import app.ixrilin.PlaybackCommand;
import app.ixrilin.Segment;
import app.ixrilin.ServerClient;
import app.ixrilin.StatusCodec;
import app.ixrilin.Stop;
import app.ixrilin.TileStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import json.JsonReader;


import app.ui.PairRequest;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import json.JsonParser;
import kotlin.text.StringsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.collections.SetsKt;
import kotlin.io.FileTreeWalk;
import kotlin.io.FilesKt;
import kotlin.Pair;
import kotlin.NoWhenBranchMatchedException;

/**
 * Builds and posts the live notification from the saved download snapshot.
 * Pictures are downloaded separately and cached in the app's cache directory.
 */
public final class LiveNotifier {
    /**
     * Shared instance; the synchronized instance methods lock on it, so saveState,
     * applyLocalAction and clearLocal never interleave their read-modify-write of the preferences.
     */
    public static final LiveNotifier INSTANCE = new LiveNotifier();
    /**
     * Views for the badges in the big layout; buildRemoteViews fills at most this many of them, in
     * badge order.
     */
    public static final int[] BADGE_IDS = {R.id.live_badge0, R.id.live_badge1, R.id.live_badge2, R.id.live_badge3};
    /**
     * Name of the preferences file that holds the keys seq, state, local, slots, names, pics,
     * rotate, updated and started.
     */
    private static final String STATE_PREFS = "live";

    /**
     * With lockscreen true it builds the reduced version with no tap target, buttons, picture or
     * nested public version. On older versions that version also gets a plain progress bar instead
     * of custom views. The full version builds it by calling itself once with lockscreen true, so
     * the recursion stops after one level.
     */
    public static Notification buildNotification(Context context, IxriLin row, Bitmap picture, boolean demo, boolean lockscreen) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(row, "");
        boolean waiting = row.indeterminate;
        TileStatus tone = row.tone;
        // Progress uses a 0..1000 scale: the progress bar max, the segment lengths and the bitmap
        // fill all assume 1000 means complete.
        int progress = row.progress;
        long clock = System.currentTimeMillis();
        Notification.Builder builder = new Notification.Builder(context, "live").setSmallIcon(R.drawable.ic_notify).setColor(context.getColor(R.color.notify_accent)).setContentTitle(row.title).setContentText(row.text).setOngoing(true).setOnlyAlertOnce(true).setCategory("progress").setVisibility(lockscreen ? Notification.VISIBILITY_PUBLIC : Notification.VISIBILITY_PRIVATE).setTicker(row.accessibility);
        Intrinsics.checkNotNullExpressionValue(builder, "setTicker(...)");
        String badgeText;
        // Badges go into the subtext only where ProgressStyle is used, because older versions show
        // them in the big custom view instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BAKLAVA && !row.badges.isEmpty()) {
            badgeText = CollectionsKt.joinToString(row.badges, "", "", "", -1, "...", null);
        } else badgeText = null;
        // listOfNotNull drops the missing parts, so the subtext is set only when at least one of
        // position, badges or the demo label exists.
        List subText = CollectionsKt.listOfNotNull(new String[]{row.position, badgeText, demo ? context.getString(R.string.live_demo) : null});
        if (!subText.isEmpty()) {
            builder.setSubText(CollectionsKt.joinToString(subText, "", "", "", -1, "...", null));
        }
        // chronoEnd is in epoch seconds; multiplying by 1000 gives the millisecond "when", and the
        // chronometer counts down to it.
        if (row.chronoEnd > 0) {
            builder.setWhen(row.chronoEnd * 1000).setShowWhen(true).setUsesChronometer(true).setChronometerCountDown(true);
        } else {
            builder.setShowWhen(false);
        }
        // closeAt is also in epoch seconds, but setTimeoutAfter takes a duration from now. A close
        // time 10 s in the past gives closeAtMs - clock = -10000, which Math.max raises to 1000
        // ms.
        long closeAt = row.closeAt;
        if (closeAt > 0) {
            long closeAtMs = closeAt * 1000;
            builder.setTimeoutAfter(Math.max(1000, closeAtMs - clock));
        }
        if (!lockscreen) {
            builder.setContentIntent(createOpenIntent(context, row, demo));
            // Buttons are chosen by ordinal. Ordinals 0 and 1 broadcast a pause or resume to
            // ActionReceiver, 2 reuses the open intent, and 3 views the trailer URI.
            for (PlaybackCommand action : (List<PlaybackCommand>) row.buttons) {
                Pair labelAndIntent;
                int ordinal = action.ordinal();
                if (ordinal == 0 || ordinal == 1) {
                    String verb = action == PlaybackCommand.PAUSE ? "pause" : "resume";
                    Intent intent = new Intent(context, ActionReceiver.class).putExtra("hash", demo ? "demo" : row.hash).putExtra("", demo ? "live-demo" : "live").putExtra("", verb).putExtra("", row.key);
                    Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
                    Integer label = action == PlaybackCommand.PAUSE ? R.string.live_pause : R.string.live_resume;
                    // The request code 939 + ordinal gives pause and resume separate
                    // PendingIntents, so FLAG_UPDATE_CURRENT on one does not replace the extras of
                    // the other.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 939 + action.ordinal(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    labelAndIntent = new Pair(label, pendingIntent);
                } else if (ordinal == 2) {
                    Integer label = R.string.live_open;
                    PendingIntent pendingIntent = createOpenIntent(context, row, demo);
                    labelAndIntent = new Pair(label, pendingIntent);
                } else if (ordinal == 3) {
                    Integer label = R.string.live_trailer;
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(row.trailer)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Fixed request code 949 keeps the trailer activity intent apart from the open
                    // intent, which uses 939.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 949, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    labelAndIntent = new Pair(label, pendingIntent);
                } else {
                    throw new NoWhenBranchMatchedException();
                }
                int labelRes = ((Number) labelAndIntent.getFirst()).intValue();
                PendingIntent actionIntent = (PendingIntent) labelAndIntent.getSecond();
                Notification.Action button = new Notification.Action.Builder(null, context.getString(labelRes), actionIntent).build();
                Intrinsics.checkNotNullExpressionValue(button, "build(...)");
                builder.addAction(button);
            }
            if (picture != null) builder.setLargeIcon(picture);
            // The nested lockscreen version is built from the row's own publicTile without a
            // picture, and is attached only when that tile exists.
            IxriLin publicRow = row.publicTile;
            if (publicRow != null) {
                Notification publicVersion = buildNotification(context, publicRow, null, demo, true);
                builder.setPublicVersion(publicVersion);
            }
        }
        // Before BAKLAVA the lockscreen version uses the built-in bar (max 1000, indeterminate
        // while waiting). The full version wraps the small and big layouts in the decorated style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.BAKLAVA) {
            if (lockscreen) {
                builder.setProgress(1000, progress, waiting);
            } else {
                builder.setStyle(new Notification.DecoratedCustomViewStyle());
                builder.setCustomContentView(buildRemoteViews(context, row, R.layout.live_tile, picture != null));
                builder.setCustomBigContentView(buildRemoteViews(context, row, R.layout.live_tile_big, picture != null));
            }
        } else {
            // From BAKLAVA on, the progress is a ProgressStyle whose segment lengths add up to
            // 1000, matching the progress scale.
            Notification.ProgressStyle progressStyle = ProgressStyles.newProgressStyle().setProgressTrackerIcon(Icon.createWithResource(context, R.drawable.ic_notify));
            List progressSegments;
            // Only ACTIVE and DONE get multi-coloured segments; every other tone gets one full
            // segment in the colour that colorFor gives.
            if (tone == TileStatus.ACTIVE || tone == TileStatus.DONE) {
                int done = RangesKt.coerceIn(progress, 0, 1000);

                Iterable segments;
                // At 995 or more the split is fixed at 400/300/300, and the middle colour is
                // assembled channel by channel by blendChannel.
                if (done >= 995) {
                    segments = CollectionsKt.listOf(new Segment[]{new Segment(400, -11360001), new Segment(300, blendChannel(24) | blendChannel(16) | blendChannel(8) | blendChannel(0)), new Segment(300, -3735747)});
                } else {
                    double doneValue = done;
                    // Otherwise the boundaries sit at 60% and 90% of done, and the three lengths
                    // always add up to 1000. Example: done 500 gives firstEnd 300 and secondEnd
                    // 450, so the lengths are 300, 150 and 550.
                    int firstEnd = MathKt.roundToInt(0.6 * doneValue);
                    int secondEnd = MathKt.roundToInt(doneValue * 0.9);
                    List parts = CollectionsKt.listOf(new Segment[]{new Segment(firstEnd, -10722448), new Segment(secondEnd - firstEnd, -11360001), new Segment(1000 - secondEnd, -3735747)});
                    // segments shorter than 80 are merged into the following one, the last one is always kept
                    ArrayList filtered = new ArrayList<>();
                    // Example: done 100 gives lengths 60, 30 and 910. The 60 is carried, the
                    // second part then holds 90 and is emitted with its colour, and the result is
                    // 90 and 910. Zero-length parts never pass the pending > 0 test, so done 0
                    // yields only the final 1000. Carried lengths always end up in a later
                    // segment, so the total stays 1000.
                    int index = 0;
                    int pending = 0;
                    for (Segment part : (List<Segment>) parts) {
                        int next = index + 1;
                        pending += part.length;
                        if (pending > 0) {
                            if (index < parts.size() - 1 && pending < 80) {
                                index = next;
                                continue;
                            }
                            filtered.add(new Segment(pending, part.colour));
                        }
                        index = next;
                        pending = 0;
                    }
                    segments = filtered;
                }

                // Converts each kept Segment into a platform segment with the same length and
                // colour, in order.
                ArrayList styleSegments = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(segments, 10));
                for (Segment part : (Iterable<Segment>) segments) {
                    ProgressStyles.noOp();
                    styleSegments.add(ProgressStyles.segment(part.length).setColor(part.colour));
                }
                progressSegments = styleSegments;
            } else {
                progressSegments = CollectionsKt.listOf(ProgressStyles.fullSegment().setColor(colorFor(context, tone)));
            }
            // The raw progress and the waiting flag are applied after the segments, so the tracker
            // moves along the segment track.
            Notification.ProgressStyle style = progressStyle.setProgressSegments(progressSegments).setProgress(progress).setProgressIndeterminate(waiting);
            Intrinsics.checkNotNullExpressionValue(style, "setProgressIndeterminate(...)");
            ProgressStyles.setStyle(builder, style);

            String shortText = row.shortText;
            // The short text is set only when the row provides one.
            if (shortText != null) ProgressStyles.setShortText(builder, shortText);

            Bundle promoted = new Bundle();
            // Extra that asks for the promoted ongoing presentation; postNotification logs
            // afterwards whether the result qualified.
            promoted.putBoolean("android.requestPromotedOngoing", true);
            builder.addExtras(promoted);
        }
        Notification notification = builder.build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }

    /**
     * Also removes seq, so the next saveState accepts any sequence number.
     */
    public static void clear(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // commit writes synchronously, so a loadState that runs right after already sees no
        // snapshot.
        context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        File dir = new File(context.getCacheDir(), "live");
        // In top-down order the live directory comes before its files, so its own delete succeeds
        // only if it was already empty.
        FileTreeWalk walk = FilesKt.walkTopDown(dir);
        Iterator files = walk.iterator();
        while (files.hasNext()) {
            // files that cannot be deleted are skipped
            File file = (File) files.next();
            file.delete();
        }
        // Same tag and id that postNotification posts under, so this removes the current tile.
        context.getSystemService(NotificationManager.class).cancel("live", 939);
    }

    /**
     * Returns null when "state" is missing or does not parse. The other parts fall back to
     * defaults: local to null, slots to an empty map, options to "show" with pictures and rotation
     * on, updated to 0, and started to an empty map.
     */
    public static LiveSnapshot loadState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        String stateJson = prefs.getString("state", null);
        if (stateJson == null) return null;
        LiveState state = null;
        try {
            state = StatusCodec.parseState(JsonParser.parse(stateJson));
        } catch (Exception ignored) {
        }
        // Without a usable server state nothing else is worth reading, so a bad or missing "state"
        // alone makes the whole snapshot absent.
        if (state == null) return null;
        String localState = prefs.getString("local", null);
        LiveState local = null;
        if (localState != null) {
            try {
                local = StatusCodec.parseState(JsonParser.parse(localState));
            } catch (Exception ignored) {
            }
        }
        LinkedHashMap slots = new LinkedHashMap<>();
        try {
            String slotsJson = prefs.getString("slots", "[]");
            if (slotsJson == null) {
                slotsJson = "[]";
            }
            // The whole slots text must be exactly one JSON value plus optional whitespace.
            // Trailing text throws inside the try, and slots then stays as filled so far, which is
            // empty at that point.
            JsonReader reader = new JsonReader(1, slotsJson);
            reader.skipWhitespace();
            Serializable value = reader.readValue();
            reader.skipWhitespace();
            if (reader.pos != slotsJson.length()) {
                throw new IllegalArgumentException("JSON: trailing text at " + reader.pos);
            }
            ArrayList parsed = StatusCodec.parseItems(value instanceof List ? (List) value : null);
            int size = parsed.size();
            for (int i = 0; i < size; i++) {
                LiveSlot slot = (LiveSlot) parsed.get(i);
                // Slots are keyed by slot.key. If a key appears twice, the later slot wins, and
                // the LinkedHashMap keeps that key in its first position.
                slots.put(slot.key, slot);
            }
        } catch (Exception ignored) {
        }
        String names = prefs.getString("names", "show");
        LiveOptions options = new LiveOptions(names != null ? names : "show", prefs.getBoolean("pics", true), prefs.getBoolean("rotate", true));
        String startedText = prefs.getString("started", "");
        Iterable entries = StringsKt.split(startedText != null ? startedText : "", new char[]{}, false, 0);
        ArrayList pairs = new ArrayList<>();
        // Each started entry must split into exactly two parts, a key and a number that parses as
        // a Long; any other entry is dropped.
        for (String entry : (Iterable<String>) entries) {
            List parts = StringsKt.split(entry, new char[]{}, false, 0);
            if (parts.size() != 2) {
                parts = null;
            }
            Pair pair = null;
            if (parts != null) {
                String key = (String) parts.get(0);
                Number number = StringsKt.toLongOrNull((String) parts.get(1));
                if (number != null) {
                    pair = new Pair(key, Long.valueOf(number.longValue()));
                }
            }
            if (pair != null) {
                pairs.add(pair);
            }
        }
        // toMap keeps the last value when a key repeats.
        Map started = MapsKt.toMap(pairs);
        return new LiveSnapshot(state, local, slots, options, prefs.getLong("updated", 0L), started);
    }

    /**
     * In demo mode it opens DemoActivity. Otherwise it opens PanelActivity with a path extra:
     * "torrents" for an empty name, or a query made from the encoded name. Example: "a b&c"
     * encodes to "a+b%26c" and becomes "torrents?q=a%20b%26c", since '+' is turned into %20.
     */
    public static PendingIntent createOpenIntent(Context context, IxriLin row, boolean demo) {
        try {
            Intent open;
            if (demo) {
                open = new Intent(context, DemoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } else {
                Intent panel = new Intent(context, PanelActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String path;
                if (row.name.length() == 0) {
                    path = "torrents";
                } else {
                    String encoded = URLEncoder.encode(row.name, "UTF-8");
                    Intrinsics.checkNotNullExpressionValue(encoded, "encode(...)");
                    path = "torrents?q=".concat(StringsKt.replace(encoded, "+", "%20", false));
                }
                open = panel.putExtra("path", path);
            }
            Intrinsics.checkNotNull(open);
            // The content intent and the open button both come from here with request code 939, so
            // they share one PendingIntent that FLAG_UPDATE_CURRENT refreshes.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 939, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Intrinsics.checkNotNullExpressionValue(pendingIntent, "getActivity(...)");
            return pendingIntent;
        } catch (Throwable thrown) {
            // URLEncoder.encode declares a checked exception; sneakyThrow passes it on without
            // this method having to declare it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns true only if at least one new picture file was written, which tells update to draw
     * the tile again.
     */
    public static boolean cachePictures(Context context, Pairing pairing, String baseUrl) {
        LiveSnapshot snapshot = loadState(context);
        // Nothing is fetched when there is no snapshot or the pics option is off.
        if (snapshot == null || !snapshot.options.pics) return false;
        boolean changed = false;
        for (LiveDl dl : (List<LiveDl>) snapshot.state.items) {
            LiveSlot slot = (LiveSlot) snapshot.slots.get(dl.key);
            // Only downloads whose slot asks for a picture are fetched, and only when no cached
            // file exists yet. A failed or rejected download leaves no file, so the next call
            // tries again.
            if (slot == null || !slot.pic) continue;
            // This path must match the one refresh builds from the tile's picture key.
            File imageFile = new File(context.getCacheDir(), "live/" + dl.key + ".jpg");
            if (imageFile.isFile()) continue;
            ServerClient api = NasClient.api;
            PairRequest request = pairing.buildAddressList();
            String token = pairing.token;
            byte[] picture = null;
            try {
                String path = "api/public/app/live/pic?k=" + URLEncoder.encode(dl.key, "UTF-8");
                // The response pair holds the HTTP status and the body bytes; the last argument is
                // the time limit passed to executeGet.
                kotlin.Pair response = api.executeGet(baseUrl, path, request, token, 6000);
                int status = ((Number) response.getFirst()).intValue();
                byte[] body = (byte[]) response.getSecond();
                // only non-empty pictures up to 1 MiB are kept
                if (status == 200 && body.length >= 1 && body.length < 1048577) {
                    picture = body;
                }
            } catch (Exception ignored) {
            }
            if (picture != null) {
                File parent = imageFile.getParentFile();
                // The live directory may not exist yet, for example after clear, so it is created
                // before the file is opened.
                if (parent != null) parent.mkdirs();

                try {
                    try (FileOutputStream stream = new FileOutputStream(imageFile)) {
                        stream.write(picture);
                    }
                    changed = true;
                } catch (Exception ignored) {
                }
            }
        }
        return changed;
    }

    /**
     * The channel id "live" matches the builder's channel. Creating an existing channel again does
     * not create a second one. Importance is low and badges are off.
     */
    public static void postNotification(Context context, IxriLin row, Bitmap fallbackPic, boolean demo) {
        Intrinsics.checkNotNullParameter(context, "context");
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel("live", context.getString(R.string.live_channel), NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(context.getString(R.string.live_channel_about));
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        manager.createNotificationChannel(channel);
        Notification notification = buildNotification(context, row, fallbackPic, demo, false);

        try {
            // Posting under tag "live" and id 939 replaces the previous tile instead of stacking.
            // A SecurityException from posting is dropped, so no tile appears.
            context.getSystemService(NotificationManager.class).notify("live", 939, notification);
            // The promotion checks are queried only where ProgressStyle and the promotion extra
            // are used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BAKLAVA) {
                NotificationManager nm = context.getSystemService(NotificationManager.class);
                Log.i("Rtorrent16", "live tile " + row.key + " posted; promotable " + notification.hasPromotableCharacteristics() + ", promoted notifications allowed " + nm.canPostPromotedNotifications());
            }
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Does nothing when no snapshot is saved. When buildRow returns null for the snapshot, it
     * removes everything through clear.
     */
    public static void refresh(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        LiveSnapshot snapshot = loadState(context);
        if (snapshot == null) {
            return;
        }
        LiveState local = snapshot.local;
        // A local state, written by applyLocalAction, takes precedence over the server state until
        // the next saveState or clearLocal removes it. Times are passed in epoch seconds.
        IxriLin tile = StatusCodec.buildRow(local == null ? snapshot.state : local, snapshot.slots, snapshot.options, System.currentTimeMillis() / 1000, snapshot.updated, new LiveText(context), snapshot.started);
        if (tile == null) {
            clear(context);
            return;
        }
        String pictureKey = tile.picture;
        Bitmap bitmap = null;
        if (pictureKey != null) {
            File file = new File(context.getCacheDir(), "live/" + pictureKey + ".jpg");
            if (!file.isFile()) {
                file = null;
            }
            if (file != null) {
                // decodeFile is tried only for an existing file; if decoding fails, the bitmap
                // stays null and no large icon is set.
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        }
        postNotification(context, tile, bitmap, false);
    }

    /**
     * Maps the six tone ordinals to colours. Ordinal 3 comes from the danger colour resource, and
     * ordinals 0 and 4 share the colour that also ends the progress segments. Any other ordinal
     * throws.
     */
    public static int colorFor(Context context, TileStatus tone) {
        int color;
        int ordinal = tone.ordinal();
        if (ordinal == 0) {
            color = -3735747;
        } else if (ordinal == 1) {
            color = -4046580;
        } else if (ordinal == 2) {
            color = -14856488;
        } else if (ordinal == 3) {
            color = context.getColor(R.color.danger);
        } else if (ordinal == 4) {
            color = -3735747;
        } else if (ordinal == 5) {
            color = -9211021;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return color;
    }

    /**
     * The notification's custom view: texts and a progress bar drawn as a rounded bitmap;
     * the big layout adds a history chart and as many badges as fit into one line.
     */
    public static RemoteViews buildRemoteViews(Context context, IxriLin row, int layout, boolean hasPicture) {
        // Draws the bar and chart as bitmaps because RemoteViews cannot take custom drawing. The
        // big layout additionally shows the note, others text, history chart and badges.
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;

        // width in dp left for the content beside margins and the picture
        float inner = ((metrics.widthPixels / density) - 32.0f) - (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? (hasPicture ? 108.0f : 60.0f) + 52.0f : 32.0f + (hasPicture ? 64.0f : 0.0f));
        String title = row.title;
        int progress = row.progress;
        List badges = row.badges;
        views.setTextViewText(R.id.live_title, title);
        views.setTextViewText(R.id.live_text, row.text);
        // In the waiting state the drawn bar is replaced by the wait view and no bitmap is made.
        if (row.indeterminate) {
            views.setViewVisibility(R.id.live_bar, View.GONE);
            views.setViewVisibility(R.id.live_wait, View.VISIBLE);
        } else {
            TileStatus tone = row.tone;
            int fillColor = colorFor(context, tone);
            // Width is 1.5 × inner clamped to 60..600 px; 200.7 dp gives 301. The height is 9 px,
            // and a radius of half the height gives round ends.
            int width = RangesKt.coerceIn((int) (inner * 1.5f), 60, 600);
            int height = (int) 9.0f;
            if (height < 4) {
                height = 4;
            }
            Bitmap barBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Intrinsics.checkNotNullExpressionValue(barBitmap, "createBitmap(...)");
            Canvas canvas = new Canvas(barBitmap);

            float barHeight = height;
            float radius = barHeight / 2.0f;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(-14012616);
            canvas.drawRoundRect(new RectF(0.0f, 0.0f, width, barHeight), radius, radius, paint);
            // Example: progress 250 on a 301-wide bar fills 75.25 px. drawWidth is never less than
            // the height, so progress 10 (3.01 px) still draws a full 9 px round cap.
            float fillWidth = (RangesKt.coerceIn(progress, 0, 1000) * width) / 1000.0f;
            if (!(fillWidth <= 0.0f)) {
                float drawWidth = Math.max(fillWidth, barHeight);
                if (tone == TileStatus.ACTIVE || tone == TileStatus.DONE) {
                    // These stops match the segment colours of the ProgressStyle path (0-60%,
                    // 60-90% and the tail, or two colours from 995). The gradient runs over
                    // drawWidth, so the stops are relative to the filled part, not the whole bar.
                    List stops = progress >= 995 ? CollectionsKt.listOf(new Stop[]{new Stop(0.0f, -11360001), new Stop(1.0f, -3735747)}) : CollectionsKt.listOf(new Stop[]{new Stop(0.0f, -10722448), new Stop(0.6f, -10722448), new Stop(0.9f, -11360001), new Stop(1.0f, -3735747)});
                    ArrayList colorList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(stops, 10));
                    for (Stop stop : (Iterable<Stop>) stops) {
                        colorList.add(Integer.valueOf(stop.colour));
                    }
                    int[] colors = CollectionsKt.toIntArray(colorList);
                    ArrayList positionList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(stops, 10));
                    for (Stop stop : (Iterable<Stop>) stops) {
                        positionList.add(Float.valueOf(stop.at));
                    }
                    float[] positions = new float[positionList.size()];
                    int size = positionList.size();
                    for (int i = 0; i < size; i++) {
                        positions[i] = ((Number) positionList.get(i)).floatValue();
                    }
                    paint.setShader(new LinearGradient(0.0f, 0.0f, drawWidth, 0.0f, colors, positions, Shader.TileMode.CLAMP));
                } else {
                    paint.setColor(fillColor);
                }
                canvas.drawRoundRect(new RectF(0.0f, 0.0f, drawWidth, barHeight), radius, radius, paint);
            }
            views.setImageViewBitmap(R.id.live_bar, barBitmap);
            // progress 425 is passed as 0.425 to formatPercent for the accessibility text.
            views.setContentDescription(R.id.live_bar, StatusCodec.formatPercent(progress / 1000.0d));
        }
        if (layout == R.layout.live_tile_big) {
            String note = row.note;
            // The note and others lines are made visible only when the row has them.
            if (note != null) {
                views.setTextViewText(R.id.live_note, note);
                views.setViewVisibility(R.id.live_note, View.VISIBLE);
            }
            String others = row.others;
            if (others != null) {
                views.setTextViewText(R.id.live_others, others);
                views.setViewVisibility(R.id.live_others, View.VISIBLE);
            }
            Bitmap chartBitmap = null;
            List history = row.history;
            Intrinsics.checkNotNullParameter(history, "history");
            // history values scaled to 0..1 on both axes
            List points;
            // At least two values are needed, because x divides by size - 1. Each y is value /
            // max, and every y is 0 when max is not positive. Example: [2, 4, 8] becomes (0,
            // 0.25), (0.5, 0.5), (1, 1).
            if (history.size() < 2) {
                points = EmptyList.INSTANCE;
            } else {
                Iterator iterator = history.iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                Comparable highest = (Comparable) iterator.next();
                while (iterator.hasNext()) {
                    Comparable next = (Comparable) iterator.next();
                    if (highest.compareTo(next) < 0) {
                        highest = next;
                    }
                }
                float max = ((Number) highest).longValue();
                ArrayList scaled = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(history, 10));
                int index = 0;
                for (Object item : history) {
                    long value = ((Number) item).longValue();
                    Float xValue = (float) index / (history.size() - 1);
                    Float yValue = max > 0.0f ? value / max : 0.0f;
                    scaled.add(new Pair(xValue, yValue));
                    index++;
                }
                points = scaled;
            }
            if (!points.isEmpty()) {
                // The chart has the same width as the bar and is 54 px tall. The plot is inset 9
                // px, plus 3.75 px more on the right, so the end dot of radius 3.75 is not cut off
                // at x = 1.
                int chartBitmapWidth = RangesKt.coerceIn((int) (inner * 1.5f), 60, 600);
                int chartBitmapHeight = (int) 54.0f;
                Bitmap chart = Bitmap.createBitmap(chartBitmapWidth, chartBitmapHeight, Bitmap.Config.ARGB_8888);
                Intrinsics.checkNotNullExpressionValue(chart, "createBitmap(...)");
                Canvas chartCanvas = new Canvas(chart);

                Paint chartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                chartPaint.setColor(-15460579);
                chartCanvas.drawRoundRect(new RectF(0.0f, 0.0f, chartBitmapWidth, chartBitmapHeight), 12.0f, 12.0f, chartPaint);

                float left = 9.0f;
                float top = 9.0f;
                float right = chartBitmapWidth - 9.0f - 3.75f;
                float bottom = chartBitmapHeight - 9.0f;
                float chartWidth = right - left;
                float chartHeight = bottom - top;

                Path line = new Path();
                int pointIndex = 0;
                for (Object value : points) {
                    Pair point = (Pair) value;
                    float xFraction = ((Number) point.getFirst()).floatValue();
                    float yFraction = ((Number) point.getSecond()).floatValue();
                    float x = chartWidth * xFraction + left;
                    // y grows downward on a Canvas, so a fraction of 1 maps to the top inset and 0
                    // maps to the bottom edge.
                    float y = bottom - chartHeight * yFraction;
                    if (pointIndex == 0) {
                        line.moveTo(x, y);
                    } else {
                        line.lineTo(x, y);
                    }
                    pointIndex++;
                }
                // The area under the line is a copy of it closed along the bottom edge. It is
                // filled with a vertical gradient first, so the stroked line is drawn on top of
                // it.
                Path path = new Path(line);
                path.lineTo(1.0f * chartWidth + left, bottom);
                path.lineTo(chartWidth * 0.0f + left, bottom);
                path.close();
                LinearGradient shader = new LinearGradient(0.0f, top, 0.0f, bottom, 1724317501, 13041469, Shader.TileMode.CLAMP);
                chartPaint.setShader(shader);
                chartCanvas.drawPath(path, chartPaint);
                // The shader is cleared so the stroke and end dot use the plain colour set next.
                chartPaint.setShader(null);

                chartPaint.setStyle(Paint.Style.STROKE);
                chartPaint.setStrokeWidth(2.25f);
                chartPaint.setStrokeJoin(Paint.Join.ROUND);
                chartPaint.setStrokeCap(Paint.Cap.ROUND);
                chartPaint.setColor(-3735747);
                chartCanvas.drawPath(line, chartPaint);
                chartPaint.setStyle(Paint.Style.FILL);
                Pair last = (Pair) CollectionsKt.last(points);
                // The dot marks the newest value, the last point, using the same mapping as the
                // line.
                chartCanvas.drawCircle(chartWidth * ((Number) last.getFirst()).floatValue() + left, bottom - chartHeight * ((Number) last.getSecond()).floatValue(), 3.75f, chartPaint);

                chartBitmap = chart;
            }
            if (chartBitmap != null) {
                views.setImageViewBitmap(R.id.live_chart, chartBitmap);
                views.setViewVisibility(R.id.live_chart, View.VISIBLE);
            }
            if (!badges.isEmpty()) {
                TextPaint badgePaint = new TextPaint();
                // Badge widths are measured at 12 sp, converted back to dp and given 14 dp of
                // padding, so they can be compared with inner, which is in dp.
                badgePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, metrics));

                ArrayList widths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(badges, 10));
                for (Object badge : badges) {
                    widths.add(Float.valueOf((badgePaint.measureText((String) badge) / density) + 14.0f));
                }
                // count the badges that fit into one line, 4 dp apart
                Iterator widthIterator = widths.iterator();
                float used = 0.0f;
                int fitting = 0;
                while (true) {
                    if (!widthIterator.hasNext()) {
                        fitting = widths.size();
                        break;
                    }
                    float badgeWidth = ((Number) widthIterator.next()).floatValue();
                    if (fitting != 0) {
                        badgeWidth += 4.0f;
                    }
                    used += badgeWidth;
                    if (used > inner) {
                        break;
                    }
                    fitting++;
                }
                // The count is also capped at the number of badge views, so only the first four
                // fitting badges are shown.
                int fit = Math.min(fitting, 4);
                for (int i = 0; i < fit; i++) {
                    int textId = BADGE_IDS[i];
                    views.setTextViewText(textId, (CharSequence) badges.get(i));
                    views.setViewVisibility(textId, View.VISIBLE);
                }
                if (fitting > 0) {
                    views.setViewVisibility(R.id.live_badges, View.VISIBLE);
                }
                return views;
            }
        }
        return views;
    }

    /**
     * Saves the answer's state only when the answer is both on and allowed, and always forces the
     * save. An allowed answer without a state clears and still returns true, so update refreshes
     * and finds nothing to show. Otherwise it clears and returns false, and update stops.
     * saveState's result is not used here.
     */
    public final boolean applyAnswer(Context context, LiveAnswer answer) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (answer.on && answer.allowed) {
            LiveState state = answer.state;
            if (state == null) {
                clear(context);
                return true;
            }
            saveState(context, state, answer.slots, answer.options, true);
            return true;
        }
        clear(context);
        return false;
    }

    /**
     * Stores a newer state; returns null when the state is not newer than the saved one,
     * otherwise whether any listed download still has an unfinished slot.
     */
    public final synchronized Boolean saveState(Context context, LiveState state, ArrayList slots, LiveOptions options, boolean force) {
        // A stored seq of -1 or none means nothing was saved yet, and any sequence is accepted. A
        // higher sequence is always accepted and a lower one never. An equal one only with force.
        // Example: stored 7 accepts 7 only with force and rejects 6 even with force.
        boolean unfinished = false;
        long storedSeq = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).getLong("seq", -1L);
        Long lastSeq = storedSeq;
        if (storedSeq < 0L) {
            lastSeq = null;
        }
        long seq = state.sequence;
        if (lastSeq != null && seq <= lastSeq) {
            if (!force) {
                return null;
            }
            if (lastSeq.longValue() != state.sequence) {
                return null;
            }
        }
        LiveSnapshot snapshot = loadState(context);
        Map previousSlots = snapshot != null ? snapshot.slots : null;
        // New slots are merged over the saved ones, then kept only for keys in the new slot list
        // or the state's downloads. Keys keep their first appearance, slot keys first. A slot
        // dropped from both lists is discarded.
        LinkedHashMap merged = StatusCodec.mergeItems(previousSlots == null ? MapsKt.emptyMap() : previousSlots, slots);
        ArrayList slotKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(slots, 10));
        int size = slots.size();
        for (int i = 0; i < size; i++) {
            slotKeys.add(((LiveSlot) slots.get(i)).key);
        }
        Iterable downloads = state.items;
        ArrayList downloadKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(downloads, 10));
        for (LiveDl dl : (Iterable<LiveDl>) downloads) {
            downloadKeys.add(dl.key);
        }
        List allKeys = CollectionsKt.plus(slotKeys, downloadKeys);
        List uniqueKeys = CollectionsKt.toList(new LinkedHashSet<>(allKeys));
        LinkedHashMap kept = new LinkedHashMap<>();
        for (String key : (List<String>) uniqueKeys) {
            LiveSlot slot = (LiveSlot) merged.get(key);
            if (slot != null) {
                kept.put(key, slot);
            }
        }
        long now = System.currentTimeMillis() / 1000;
        Map previousStarted = snapshot != null ? snapshot.started : null;
        Map startedBefore = previousStarted == null ? MapsKt.emptyMap() : previousStarted;
        // start times are kept for keys that still have a slot or are still listed
        AbstractMap startedKept = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) startedBefore.entrySet()) {
            String key = (String) entry.getKey();
            if (!kept.containsKey(key)) {
                boolean listed = false;
                for (LiveDl dl : (List<LiveDl>) state.items) {
                    if (Intrinsics.areEqual(dl.key, key)) {
                        listed = true;
                        break;
                    }
                }
                if (!listed) {
                    continue;
                }
            }
            startedKept.put(entry.getKey(), entry.getValue());
        }
        Map started = MapsKt.toMutableMap(startedKept);
        // New start times, in epoch seconds, are recorded only for listed downloads without one
        // whose state is in the listed set and whose progress is below 0.02. An existing start
        // time is never overwritten.
        for (LiveDl dl : (List<LiveDl>) state.items) {
            if (!started.containsKey(dl.key) && SetsKt.setOf(new String[]{"", "", "", "", ""}).contains(dl.state) && dl.progress < 0.02) {
                started.put(dl.key, now);
            }
        }
        // One synchronous commit stores the whole snapshot in the format loadState reads back.
        // Removing "local" means a newer server state replaces any pending local action.
        SharedPreferences.Editor editor = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).edit().putLong("seq", state.sequence).putString("state", StatusCodec.toJson(state)).remove("local");
        Collection values = kept.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        editor.putString("slots", CollectionsKt.joinToString(values, ",", "[", "]", -1, "...", new ValueMapper(9))).putString("names", options.names).putBoolean("pics", options.pics).putBoolean("rotate", options.rotate).putLong("updated", now).putString("started", CollectionsKt.joinToString(started.entrySet(), " ", "", "", -1, "...", new ValueMapper(16))).commit();
        List listed = state.items;
        // The result is true as soon as one listed download's kept slot fails hasLabel. An empty
        // download list gives false.
        if (!listed.isEmpty()) {
            for (LiveDl dl : (List<LiveDl>) listed) {
                if (!StatusCodec.hasLabel((LiveSlot) kept.get(dl.key))) {
                    unfinished = true;
                    break;
                }
            }
        }
        return unfinished;
    }

    /**
     * Builds on the existing local state, or else the server state, so several local actions
     * stack. The tile is redrawn right away. Does nothing when no snapshot is saved.
     */
    public final synchronized void applyLocalAction(Context context, String key, String command) {
        LiveSnapshot snapshot = loadState(context);
        if (snapshot == null) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        SharedPreferences.Editor editor = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).edit();
        LiveState local = snapshot.local;
        editor.putString("local", StatusCodec.toJson(StatusCodec.applySlotAction(local == null ? snapshot.state : local, key, command, now))).commit();
        refresh(context);
    }

    /**
     * The first refresh shows the tile with whatever pictures are already cached. Missing pictures
     * are then fetched, and a second refresh happens only if any were written.
     */
    public final void update(Context context, Pairing pairing, String address, LiveAnswer answer) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(address, "address");
        if (!applyAnswer(context, answer)) {
            return;
        }
        refresh(context);
        if (cachePictures(context, pairing, address)) {
            refresh(context);
        }
    }

    /**
     * Drops the local override and redraws from the server state.
     */
    public final synchronized void clearLocal(Context context) {
        context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).edit().remove("local").commit();
        refresh(context);
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, is rethrown without being
     * declared. The RuntimeException return type only lets callers write "throw sneakyThrow(...)";
     * it never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** One 8-bit channel (at shift) of the colour halfway between the first and last chart segments. */
    private static int blendChannel(int shift) {
        // Each call averages one channel of the two constants, with integer division rounding
        // down. OR-ing the results for shifts 24, 16, 8 and 0 builds the full colour.
        return ((((0xFF52A8FF >>> shift) & 0xFF) + ((0xFFC6FF3D >>> shift) & 0xFF)) / 2) << shift;
    }
}
