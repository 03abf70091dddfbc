/*
 * Keeps shared static state for a live download status shown as a notification: the current
 * LiveState, the slot map, fixed options and a main-looper Handler with a StatusUpdater. publish
 * turns the state into a row and posts it, or cancels the notification and clears the state when
 * no row comes back. findItem looks entries up in the catalog, and newDownload builds a
 * downloading LiveDl whose rate spreads the remaining bytes over its duration.
 */
package app.live;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telsavex.rtorrent16.LiveText;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import app.ixrilin.LiveDl;
import app.ixrilin.LiveOptions;
import app.ixrilin.LiveState;
import app.ixrilin.IxriLin;
import app.ixrilin.StatusCodec;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public abstract class DownloadTracker {
    /**
     * Fixed catalog searched by findItem, which matches on name or title.
     */
    public static final List catalog = CollectionsKt.listOf(new TorrentEntry[]{new TorrentEntry("ubuntu-24.04.5-live-server-amd64.iso", "", 0, 4080486400L, "A3B4136A174E30B121A6BB6AB75B577EA7EDA5F3", "ubuntu.com"), new TorrentEntry("debian-13.7.0-amd64-netinst.iso", "", 0, 792723456L, "7ACF8FB590B2060DD9C3146EF770169D593433B0", "debian.org"), new TorrentEntry("BigBuckBunny_124", "Big Buck Bunny", 2008, 441396871L, "B63EAA9720EE797667EF58EA35EF7D81AB5D1C16", "archive.org"), new TorrentEntry("Sintel", "Sintel", 2010, 1808420870L, "5301D943B64FA79BC6E1AB36FAE18DEC67995BFB", "archive.org"), new TorrentEntry("Tears-of-Steel", "Tears of Steel", 2012, 3428843520L, "6017B98802E817EFE25792F247DAC599B10DB96A", "archive.org"), new TorrentEntry("CosmosLaundromatFirstCycle", "Cosmos Laundromat", 2015, 277177974L, "E18C25B65D3FAE31E163CF493D96BC11FEA0C3E6", "archive.org"), new TorrentEntry("sprite-fright-2021", "Sprite Fright", 2021, 227913382L, "FE70CDD23D4DE128B3A53951403D80F9B1CDB47D", "archive.org"), new TorrentEntry("springopenmovie", "Spring", 2019, 180408679L, "00ECC02B8A2DE676E620F91F175BA87C3D9527C6", "archive.org"), new TorrentEntry("The_General_Buster_Keaton", "The General", 1926, 1790253391L, "6B237DB0566FA2ED2A5E47023930CC1849FC34CA", "archive.org"), new TorrentEntry("plan-9-from-outer-space", "Plan 9 from Outer Space", 1957, 562851528L, "29C942C46C5FF940D9F9AF08EEA81ABA35430727", "archive.org"), new TorrentEntry("night_of_the_living_dead_dvd", "Night of the Living Dead", 1968, 5039456256L, "6BC1AF23A17FD62156AB2F0E41D3C86769C2C66C", "archive.org")});
    /**
     * While null, StatusUpdater.run does nothing and does not repost itself.
     */
    public static Context context;
    /**
     * StatusUpdater reposts itself on this main-looper handler every 5 seconds, so its updates and
     * publish run on the UI thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final StatusUpdater updater = new StatusUpdater();
    /**
     * Null means nothing is tracked; publish and StatusUpdater set it back to null to end
     * tracking, which also stops the 5-second reposting.
     */
    public static LiveState state;
    /**
     * Epoch seconds of the last lead rotation; StatusUpdater rotates the lead at most once every
     * 15 seconds unless the lead item is done.
     */
    public static long lastUpdate;
    public static LinkedHashMap slots = new LinkedHashMap();
    public static final LiveOptions options = new LiveOptions("private", false, true);

    public static void publish(Context context) {
        LiveState current = state;
        IxriLin row = current == null ? null : StatusCodec.buildRow(current, slots, options, System.currentTimeMillis() / 1000, System.currentTimeMillis() / 1000, new LiveText(context), MapsKt.emptyMap());
        // The row is always null when there is no state; the notification tagged "live" with id
        // 939 is then cancelled and the state cleared.
        if (row == null) {
            context.getSystemService(NotificationManager.class).cancel("live", 939);
            state = null;
        } else {
            LiveNotifier.postNotification(context, row, null, true);
        }
    }

    public static TorrentEntry findItem(String name) {
        // Drops a trailing ".torrent" and lowercases in Locale.ROOT so matching ignores case the
        // same way on every device locale; "Sintel.torrent" becomes "sintel" and matches the
        // Sintel entry by name.
        String wanted = StringsKt.removeSuffix(name, ".torrent").toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(wanted, "toLowerCase(...)");
        // For each entry, name is tried before title, and the first match wins. Returns null when
        // nothing matches.
        for (Object entry : catalog) {
            String entryName = ((TorrentEntry) entry).name.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(entryName, "toLowerCase(...)");
            if (entryName.equals(wanted)) {
                return (TorrentEntry) entry;
            }
            // Titles are compared the same way, so "big buck bunny" finds BigBuckBunny_124 through
            // its title.
            String entryTitle = ((TorrentEntry) entry).title.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(entryTitle, "toLowerCase(...)");
            if (entryTitle.equals(wanted)) {
                return (TorrentEntry) entry;
            }
        }
        return null;
    }

    public static LiveDl newDownload(String key, double progress, long start, long duration, long bytes) {
        // The rate in bytes per second is remaining bytes over duration, truncated: progress 0,
        // 441396871 bytes and 180 seconds give 2452204, and the download ends at start plus
        // duration.
        double remaining = (1.0d - progress) * bytes;
        double seconds = duration;
        return new LiveDl(key, "dl", progress, start, start + duration, (long) (remaining / seconds), bytes, 384);
    }
}
