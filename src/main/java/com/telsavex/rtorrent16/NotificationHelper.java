/*
 * Turns server events into Android notifications. A static table maps fourteen event types to
 * label resources and marks five of them urgent. createChannels builds one channel per type, with
 * the id "ev_" plus the type, inside one group. showEventNotification drops ids it has already
 * seen, using a space-separated list in the pairing preferences. For a new event it builds the
 * text, may fetch a poster picture, adds pause and open actions, and posts the notification,
 * adding a group summary once three or more are showing. contentIntent opens PanelActivity with a
 * "path" extra, which the panel loads once after login.
 */
package com.telsavex.rtorrent16;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import app.util.CommonUtilsKt;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import app.ixrilin.Event;
import app.ixrilin.ServerClient;
import app.ui.PairRequest;
import state.NotificationState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/** Event notifications, one channel per kind of event. */
public abstract class NotificationHelper {
  /**
   * The map keeps insertion order, so channels are created in this order. Each key is also the
   * suffix of its channel id.
   */
  public static final Map<String, Integer> eventLabels;
  /**
   * Event types in this set get high-importance channels. Every other type gets default
   * importance.
   */
  public static final Set urgentEvents;
  private static final String CHANNEL_GROUP = "rt16-events";
  /**
   * Notification id for the group summary. It is left out when the group's members are counted.
   */
  private static final int GROUP_SUMMARY = 1;

  static {
    Pair[] labelPairs = new Pair[]{
        new Pair("added", Integer.valueOf(R.string.ev_added)),
        new Pair("finished", Integer.valueOf(R.string.ev_finished)),
        new Pair("error", Integer.valueOf(R.string.ev_error)),
        new Pair("disk_full", Integer.valueOf(R.string.ev_disk_full)),
        new Pair("watchdog_restart", Integer.valueOf(R.string.ev_watchdog_restart)),
        new Pair("killswitch_held", Integer.valueOf(R.string.ev_killswitch_held)),
        new Pair("organised", Integer.valueOf(R.string.ev_organised)),
        new Pair("organise_failed", Integer.valueOf(R.string.ev_organise_failed)),
        new Pair("cert", Integer.valueOf(R.string.ev_cert)),
        new Pair("seed_rule", Integer.valueOf(R.string.ev_seed_rule)),
        new Pair("seed_prune", Integer.valueOf(R.string.ev_seed_prune)),
        new Pair("update", Integer.valueOf(R.string.ev_update)),
        new Pair("job_done", Integer.valueOf(R.string.ev_job_done)),
        new Pair("job_failed", Integer.valueOf(R.string.ev_job_failed))};
    // The map is sized up front for the fourteen pairs.
    LinkedHashMap<String, Integer> labels = new LinkedHashMap<>(MapsKt.mapCapacity(14));
    MapsKt.putAll(labels, labelPairs);
    eventLabels = labels;
    urgentEvents = CommonUtilsKt.setOf(new String[]{"error", "disk_full", "killswitch_held", "organise_failed", "job_failed"});
  }

  /** One notification channel per kind of event, all in one group. */
  public static void createChannels(Context context) {
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    java.lang.String appName = context.getString(R.string.app_name);

    NotificationChannelGroup group = new NotificationChannelGroup(CHANNEL_GROUP, appName);
    manager.createNotificationChannelGroup(group);
    for (Map.Entry<String, Integer> entry : eventLabels.entrySet()) {
      String type = entry.getKey();
      int labelRes = entry.getValue().intValue();

      // For example, "disk_full" gives the channel "ev_disk_full" at high importance, while
      // "added" gives "ev_added" at default importance.
      NotificationChannel channel = new NotificationChannel("ev_" + type, context.getString(labelRes), urgentEvents.contains(type) ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT);
      channel.setGroup(CHANNEL_GROUP);
      manager.createNotificationChannel(channel);
    }
  }

  /** A tap opens the panel on the event's link, or on a torrent search for its name. */
  public static PendingIntent contentIntent(Context context, Event event) {
    try {
      String path;
      // A link takes priority over a name. With neither, the path is empty, and the panel treats
      // an empty path as no initial path.
      if (event.link.length() > 0) {
        path = event.link;
      } else if (event.name.length() > 0) {
        // URLEncoder writes spaces as "+", which are turned into "%20" here. For example, the name
        // "My Show" becomes "torrents?q=My%20Show".
        path = "torrents?q=".concat(StringsKt.replace(URLEncoder.encode(event.name, "UTF-8"), "+", "%20", false));
      } else {
        path = "";
      }

      Intent intent = new Intent(context, PanelActivity.class)
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          .putExtra("path", path);

      return PendingIntent.getActivity(
          context,
          event.id.hashCode(),
          intent,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      );
    } catch (UnsupportedEncodingException ex) {
      // UTF-8 is always supported, so this catch only satisfies the checked exception.
      throw rethrow(ex);
    }
  }

  /**
   * Shows the event unless it already has been. True when the event was new.
   */
  public static boolean showEventNotification(
      Context context, PairingStore store, Pairing pairing, String baseUrl, Event event, String source
  ) {
    String id = event.id;
    boolean fresh;
    // The read-modify-write of "seen" is done under a lock on the store, so two concurrent calls
    // for the same id cannot both treat it as new.
    synchronized (store) {
      java.lang.String raw = store.pairingPrefs.getString("seen", "");
      String seenText = raw == null ? "" : raw;

      ArrayList<String> seenIds = new ArrayList<>();
      // Splits on spaces and drops empty pieces, so a missing or empty preference gives an empty
      // set.
      for (Object part : StringsKt.split(seenText, new char[]{' '}, false, 0)) {
        if (((String) part).length() > 0) {
          seenIds.add((String) part);
        }
      }
      LinkedHashSet<String> seen = new LinkedHashSet<>(seenIds);
      if (seen.contains(id)) {
        fresh = false;
      } else {
        seen.add(id);
        // Holds at most 300 ids by removing the one inserted first. An id that is seen again keeps
        // its original position.
        while (seen.size() > 300) {
          seen.remove(CollectionsKt.first(seen));
        }
        fresh = true;
      }

      if (fresh) {
        // commit writes synchronously, so the new list is stored before the lock is released.
        store.pairingPrefs.edit().putString("seen", CollectionsKt.joinToString(seen, " ", "", "", -1, "...", null)).commit();
      }
    }
    if (!fresh) {
      return false;
    }

    // Remembers when an "added" event last arrived.
    if (event.type.equals("added")) {
      NotificationState.lastAdded = System.currentTimeMillis();
    }

    createChannels(context);

    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

    Integer labelRes = eventLabels.get(event.type);
    java.lang.String channelTitle = context.getString(labelRes != null ? labelRes.intValue() : R.string.app_name);
    String text = event.title;
    // Text falls back in order: the title (with the year in parentheses when the year is
    // positive), then the name, then the detail.
    if (text.length() > 0 && event.year > 0) {
      text = text + " (" + event.year + ")";
    } else if (text.length() <= 0) {
      text = event.name;
    }
    if (text.length() == 0) {
      text = event.detail;
    }

    java.lang.String[] subParts = new java.lang.String[2];
    java.lang.String kind = event.kind;
    // Missing parts are left out. For example, kind "movie" and size 1536 give the subtext "movie
    // · 1.5 KiB", and size alone gives "1.5 KiB".
    subParts[0] = kind.length() == 0 ? null : kind;
    subParts[1] = event.size > 0L ? formatSize(event.size) : null;

    String subText = CollectionsKt.joinToString(CollectionsKt.listOfNotNull(subParts), " · ", "", "", -1, "...", null);

    Notification.Builder builder = new Notification.Builder(context, "ev_".concat(event.type))
        .setSmallIcon(R.drawable.ic_notify)
        .setColor(context.getColor(R.color.notify_accent))
        .setContentTitle(channelTitle)
        .setContentText(text)
        .setWhen(event.timestamp > 0L ? event.timestamp * 1000 : System.currentTimeMillis())
        .setShowWhen(true)
        .setAutoCancel(true)
        .setGroup(CHANNEL_GROUP)
        .setContentIntent(contentIntent(context, event));

    if (subText.length() > 0) {
      builder.setSubText(subText);
    }

    byte[] imageBytes = null;
    // The poster is fetched only when the event has one and a base URL is given. Any failure leaves
    // the notification without a picture.
    if (event.isPoster && baseUrl != null) {
      ServerClient api = NasClient.api;

      PairRequest addressList = pairing.buildAddressList();

      java.lang.String token = pairing.token;

      try {
        // This fetch runs synchronously on the caller's thread before anything is posted.
        Pair response = api.executeGet(
            baseUrl,
            "api/public/app/poster?event=" + URLEncoder.encode(id, "UTF-8"),
            addressList,
            token,
            6000
        );

        int status = ((Number) response.getFirst()).intValue();

        imageBytes = (byte[]) response.getSecond();
        // The body is kept only for status 200 with a length from 1 to 4194304 bytes (4 MiB).
        if (status != 200 || 1 > imageBytes.length || imageBytes.length >= 4194305) {
          imageBytes = null;
        }
      } catch (Exception e) {
        imageBytes = null;
      }
    }

    Bitmap bitmap = null;
    if (imageBytes != null) {
      // decodeByteArray returns null for bytes it cannot decode, and that falls back to the text
      // style below.
      bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    if (bitmap != null) {
      builder.setLargeIcon(bitmap);

      var style = new Notification.BigPictureStyle().bigPicture(bitmap);

      // The picture's summary is the text and subtext on separate lines, with empty parts skipped.
      Iterable parts = CollectionsKt.listOf(new String[]{text, subText});
      Collection<String> shown = new ArrayList<>();

      for (Object part : parts) {
        if (((String) part).length() > 0) {
          shown.add((String) part);
        }
      }

      var summary = CollectionsKt.joinToString(shown, "\n", "", "", -1, "...", null);

      builder.setStyle(style.setSummaryText(summary));
    } else {
      var detail = event.detail;

      // The detail is dropped when it equals the text, so the expanded view does not show the same
      // line twice.
      if (detail.equals(text)) {
        detail = null;
      }

      Iterable parts = CollectionsKt.listOf(new String[]{text, detail == null ? "" : detail});
      Collection<String> shown = new ArrayList<>();

      for (Object part : parts) {
        if (((String) part).length() > 0) {
          shown.add((String) part);
        }
      }

      var summary = CollectionsKt.joinToString(shown, "\n", "", "", -1, "...", null);

      builder.setStyle(new Notification.BigTextStyle().bigText(summary));
    }

    // Pause is offered only for "added", "finished" and "error" events that carry a torrent hash,
    // which ActionReceiver receives with the event id.
    if (event.hash.length() > 0 && CommonUtilsKt.setOf(new String[]{"added", "finished", "error"}).contains(event.type)) {
      java.lang.String pauseLabel = context.getString(R.string.action_pause);

      var receiver = new Intent(context, ActionReceiver.class).putExtra("hash", event.hash);
      android.app.PendingIntent pending = android.app.PendingIntent.getBroadcast(
          context,
          id.hashCode() ^ 0x5a,
          receiver.putExtra("id", id).putExtra("op", "pause"),
          android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE
      );

      android.app.Notification.Action.Builder pauseAction = new android.app.Notification.Action.Builder(
          (android.graphics.drawable.Icon) null, pauseLabel, pending);

      builder.addAction(pauseAction.build());
    }

    if (event.link.length() > 0 || event.name.length() > 0) {
      java.lang.String openLabel = context.getString(R.string.action_open);

      // Open reuses the same tap intent: same request code, intent and extras.
      android.app.PendingIntent pending = contentIntent(context, event);

      android.app.Notification.Action.Builder openAction = new android.app.Notification.Action.Builder(
          (android.graphics.drawable.Icon) null, openLabel, pending);

      builder.addAction(openAction.build());
    }

    try {
      // Tagged with the event id, so an event with the same id replaces its earlier notification.
      notificationManager.notify(id, id.hashCode(), builder.build());
      Log.i("Rtorrent16",
          "event " + event.id + " (" + event.type + ") shown from the " + source
              + (bitmap != null ? ", with its picture" : ""));

      int groupCount = 0;
      // Counts this app's grouped notifications other than the summary. The summary is posted only
      // once there are at least three, on the current event's channel.
      StatusBarNotification[] active = notificationManager.getActiveNotifications();

      for (StatusBarNotification sbn : active) {
        if (Intrinsics.areEqual(sbn.getNotification().getGroup(), "rt16-events")) {
          if (sbn.getId() != GROUP_SUMMARY) {
            groupCount++;
          }
        }
      }

      if (groupCount >= 3) {
        java.lang.String summaryChannel = "ev_" + event.type;

        notificationManager.notify(
            GROUP_SUMMARY,
            new Notification.Builder(context, summaryChannel)
                .setSmallIcon(R.drawable.ic_notify)
                .setColor(context.getColor(R.color.notify_accent))
                .setGroup(CHANNEL_GROUP)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .build()
        );
      }
    } catch (SecurityException ex) {
    }

    return true;
  }

  /**
   * Divides by 1024 until the value is below 1024, stopping at TiB. For example, 1536 gives "1.5
   * KiB" and 1023 gives "1023 B". The decimal mark follows the default locale.
   */
  public static java.lang.String formatSize(long byteCount) {
    List units = CollectionsKt.listOf(new String[]{"B", "KiB", "MiB", "GiB", "TiB"});

    double value = byteCount;
    int unit = 0;

    while (value >= 1024.0 && unit < units.size() - 1) {
      value /= 1024.0;
      unit++;
    }
    if (unit == 0) {
      return byteCount + " B";
    }

    Locale loc = Locale.getDefault();
    java.lang.String pattern = "%.1f %s";
    Object[] args = new Object[]{ Double.valueOf(value), units.get(unit) };

    return String.format(loc, pattern, args);
  }

  /** Rethrows a checked exception unchanged without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so a checked exception passes through unchecked. The
    // RuntimeException return type lets callers write "throw rethrow(ex)".
    throw (T) thrown;
  }
}
