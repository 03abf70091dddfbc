/*
 * Does one of two background jobs, chosen by which constructor built the task. Mode 0 gathers the
 * shared intent's URIs and magnet links and reads each URI. Each URI is kept as a named torrent if
 * it is at most 16 MiB and looks like a bencoded dictionary with an info dictionary; otherwise its
 * name is recorded as rejected. The results are then posted to ResultDispatcher on the UI thread.
 * Mode 1 loads the pairing, makes or reuses a stored live key when live is on, and sends the
 * setting to the NAS. It saves the NAS's answer and posts it, or null on any failure, to the
 * callback through UiRunnable.
 */
package com.telsavex.rtorrent16;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import app.live.LiveNotifier;
import app.ixrilin.LiveAnswer;
import app.ixrilin.NamedBytes;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.sequences.SequencesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.text.Regex;

/**
 * Background work for IntentActivity and the live switch.
 *
 * <p>Mode 0 reads the shared intent: torrent files, magnet links and names of
 * files that are not torrents, then hands them to {@link ResultDispatcher} on the
 * UI thread.
 *
 * <p>Mode 1 sends the live setting to the NAS and passes the answer to the
 * callback on the UI thread.
 */
public final class IntentTask implements Function0 {
    /**
     * 0 for intent reading, 1 for the live switch; set only by the constructors.
     */
    public final int mode;
    public final Context context;
    /**
     * Mode 0 holds the message layout here, and mode 1 holds the activity used to reach the UI
     * thread.
     */
    public final KeyEvent.Callback view;
    /**
     * Mode 0 passes this on as ResultDispatcher's direct flag. Mode 1 treats it as the requested
     * live state.
     */
    public final boolean live;
    public final PairingStore settings;
    /**
     * Mode 0 holds the Pairing here, and mode 1 holds the result callback.
     */
    public final Object arg;

    /**
     * Builds an intent-reading task (mode 0).
     */
    public IntentTask(IntentActivity context, LinearLayout view, boolean live, PairingStore settings, Pairing pairing) {
        mode = 0;
        this.context = context;
        this.view = view;
        this.live = live;
        this.settings = settings;
        arg = pairing;
    }

    @Override
    public final Object invoke() {
        // Returned by both modes; callers get no result from invoke.
        Unit unit = Unit.INSTANCE;
        // Starts empty, so that without a usable stored key the length check below creates one.
        String key = "";
        // Stays null unless the whole live request succeeds.
        LiveAnswer answer = null;
        Object arg = this.arg;
        KeyEvent.Callback view = this.view;
        Context context = this.context;
        switch (mode) {
            case 0:
                {
                    IntentActivity activity = (IntentActivity) context;
                    LinearLayout layout = (LinearLayout) view;
                    Pairing pairing = (Pairing) arg;
                    Intent intent = activity.getIntent();
                    // Files and magnets are collected separately: only files are opened and read
                    // below.
                    ArrayList<Uri> files = new ArrayList<>();
                    ArrayList<String> magnets = new ArrayList<>();
                    String action = intent.getAction();
                    // An intent with no action adds nothing, so both lists stay empty.
                    if (action != null) {
                        if (action.equals("android.intent.action.SEND_MULTIPLE")) {
                            Collection streams;
                            // From API 33 the stream extra is read through the typed helper; older
                            // releases use the untyped getter.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                streams = IntentUtils.getStreamExtraList(intent);
                            } else {
                                streams = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                            }
                            // addAll would throw on null, so a missing list is replaced by an
                            // empty list.
                            files.addAll(streams == null ? EmptyList.INSTANCE : streams);
                        } else if (action.equals("android.intent.action.VIEW")) {
                            Uri data = intent.getData();
                            if (data != null) {
                                // The scheme is compared ignoring case, so "MAGNET:?xt=..." is
                                // also taken as a magnet link.
                                if (StringsKt.equals(data.getScheme(), "magnet", true)) {
                                    magnets.add(data.toString());
                                } else {
                                    // Any other VIEW URI is treated as a file to read.
                                    files.add(data);
                                }
                            }
                        } else if (action.equals("android.intent.action.SEND")) {
                            Uri stream;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                stream = (Uri) IntentUtils.getStreamExtra(intent);
                            } else {
                                stream = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                            }
                            if (stream != null) {
                                files.add(stream);
                            }
                            // SEND can carry both a stream and text; both are used.
                            String text = intent.getStringExtra("android.intent.extra.TEXT");
                            if (text != null) {
                                // A link runs until whitespace, a quote or an angle bracket. In
                                // "see magnet:?xt=abc<br>" the match is "magnet:?xt=abc".
                                Regex regex = new Regex("magnet:\\?[^\\s\"'<>]+");
                                // Collects every magnet link found in the shared text.
                                Sequence matches = regex.findAll(text, 0);
                                // Mode 6 maps each match to its matched text.
                                ValueMapper matchValue = new ValueMapper(6);
                                Sequence values = SequencesKt.map(matches, matchValue);
                                // Mode 4 returns the string itself, so distinctBy drops repeated
                                // links and keeps the first-seen order.
                                ValueMapper identity = new ValueMapper(4);
                                magnets.addAll(SequencesKt.toList(SequencesKt.distinctBy(values, identity)));
                            }
                        }
                    }
                    ArrayList<NamedBytes> torrents = new ArrayList<>();
                    ArrayList<String> failed = new ArrayList<>();
                    // Each URI ends in exactly one list: torrents or failed.
                    for (Uri uri : files) {
                        String name;
                        try {
                            // Only content URIs have a provider display name to query; others use
                            // the last path segment.
                            if (!"content".equals(uri.getScheme())) {
                                name = uri.getLastPathSegment();
                            } else {
                                try (Cursor cursor = activity.getContentResolver()
                                        .query(uri, new String[]{"_display_name"}, null, null, null)) {
                                    // A null cursor or an empty result leaves the name null, and a
                                    // fallback is chosen below.
                                    name = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
                                }
                            }
                        } catch (Exception e) {
                            // If the query throws, the last path segment is used instead.
                            name = uri.getLastPathSegment();
                        }
                        byte[] bytes;
                        // A null stream or any read error leaves bytes null, so the URI is
                        // rejected below.
                        try (InputStream stream = activity.getContentResolver().openInputStream(uri)) {
                            if (stream == null) {
                                bytes = null;
                            } else {
                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                byte[] chunk = new byte[65536];
                                // Reads at most one byte past the 16 MiB limit, so larger files are detected.
                                while (buffer.size() < 16777217) {
                                    // Each read asks for no more than the bytes left up to the
                                    // limit. At 16,777,200 buffered bytes the next read asks for
                                    // at most 17.
                                    int read = stream.read(chunk, 0, Math.min(65536, 16777217 - buffer.size()));
                                    if (read < 0) {
                                        break;
                                    }
                                    buffer.write(chunk, 0, read);
                                }
                                // A file of exactly 16,777,216 bytes passes the size test below,
                                // and one of 16,777,217 fails it.
                                bytes = buffer.toByteArray();
                            }
                        } catch (Exception e) {
                            bytes = null;
                        }
                        // A torrent is a bencoded dictionary ("d" ... "e") holding an "info" dictionary.
                        if (bytes != null && bytes.length <= 16777216 && bytes.length >= 12 && bytes[0] == 'd'
                                && bytes[bytes.length - 1] == 'e'
                                && StringsKt.contains(new String(bytes, 0, Math.min(bytes.length, 1048576), Charsets.ISO_8859_1), "4:infod", false)) {
                            // Keeps the text after the last '/' and trims it, so "dir/a.torrent "
                            // becomes "a.torrent".
                            String fileName = name != null
                                    ? StringsKt.trim(StringsKt.substringAfterLast(name, '/', name)).toString() : null;
                            if (fileName == null) {
                                fileName = "";
                            }
                            // An empty or missing name becomes "shared", which then gets the
                            // extension.
                            if (fileName.length() == 0) {
                                fileName = "shared";
                            }
                            // The suffix test ignores case, so "x.TORRENT" is kept as is and "x"
                            // becomes "x.torrent".
                            if (!StringsKt.endsWith(StringsKt.trim(fileName).toString(), ".torrent", true)) {
                                fileName = fileName.concat(".torrent");
                            }
                            torrents.add(new NamedBytes(fileName, bytes));
                            // Accepted files skip the rejected-name list.
                            continue;
                        }
                        if (name == null) {
                            name = uri.getLastPathSegment();
                            if (name == null) {
                                // "?" is used when the URI has no path segment either.
                                name = "?";
                            }
                        }
                        failed.add(name);
                    }
                    // Duplicate magnets are removed, keeping first-seen order.
                    List resolvedMagnets = CollectionsKt.toList(new LinkedHashSet<>(magnets));
                    // UI changes must happen on the main thread, so the results are posted there.
                    activity.runOnUiThread(new ResultDispatcher(torrents, resolvedMagnets, activity, layout, failed,
                            this.live, this.settings, pairing));
                    return unit;
                }
            default:
                {
                    PairingStore store = this.settings;
                    // In mode 1 the view field holds an Activity, used only to post the answer.
                    Activity activity = (Activity) view;
                    Function1 callback = (Function1) arg;
                    try {
                        // Without a pairing, the exception below is caught, so the callback
                        // receives null.
                        Pairing pairing = store.loadConfig();
                        SharedPreferences prefs = store.prefs;
                        if (pairing == null) {
                            throw new IllegalStateException("not paired");
                        }
                        boolean live = this.live;
                        // Turning live off sends a null key and leaves any stored key untouched.
                        if (live) {
                            String stored = prefs.getString("liveKey", null);
                            if (stored != null) {
                                String decoded = null;
                                try {
                                    // The stored value is encoded, so it is decoded before reuse;
                                    // a decode failure counts as no key.
                                    decoded = PairingStore.decode(stored);
                                } catch (Exception e) {
                                    // An unreadable key is replaced below.
                                }
                                if (decoded != null) {
                                    key = decoded;
                                }
                            }
                            if (key.length() == 0) {
                                // 32 random bytes encode to 43 URL-safe Base64 characters when
                                // padding is dropped.
                                byte[] raw = new byte[32];
                                new SecureRandom().nextBytes(raw);
                                key = Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
                                // The new key is stored in encoded form so later switches reuse
                                // it.
                                prefs.edit().putString("liveKey", PairingStore.encode(key)).apply();
                            }
                        } else {
                            key = null;
                        }
                        Objects.requireNonNull(context);
                        // Resolves the base address for this pairing, which is used for both the
                        // request and the notifier.
                        String base = NasClient.resolveAddress(context, pairing);
                        LiveAnswer result = NasClient.api.setLive(base, pairing.buildAddressList(), pairing.token,
                                live, key);
                        // The saved flag comes from the NAS's answer, not from the requested
                        // state.
                        boolean on = result.on;
                        prefs.edit().putBoolean("liveOn", on).apply();
                        // The live notification is refreshed with the same base and answer.
                        LiveNotifier.INSTANCE.update(context, pairing, base, result);
                        answer = result;
                    } catch (Exception e) {
                        // Any failure leaves the answer null for the callback.
                    }
                    // Always posted, with answer null on failure, so the callback runs exactly
                    // once.
                    activity.runOnUiThread(new UiRunnable(answer, context, callback, 5));
                    return unit;
                }
        }
    }

    /**
     * Builds a live-switch task (mode 1), with the callback carried in arg.
     */
    public IntentTask(PairingStore settings, boolean live, Context context, Activity view, Function1 callback) {
        mode = 1;
        this.settings = settings;
        this.live = live;
        this.context = context;
        this.view = view;
        arg = callback;
    }
}
