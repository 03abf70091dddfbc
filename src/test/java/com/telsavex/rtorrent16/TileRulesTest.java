/*
 * Pins down the rows StatusCodec.buildRow makes from a download state. row() parses a state with
 * sequence 1, expiry x and items d, plus one slot from SLOT with the chosen kind. It keys the slot
 * by its k, then builds the row at the fixed time NOW with the given names option and freshness
 * time. The two-argument row() fixes everything but the item's state, giving progress 0.4 and size
 * 1073741824 bytes. Each test reads the text, tone, buttons, title and hidden fields of the
 * result.
 */
package com.telsavex.rtorrent16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.ixrilin.IxriLin;
import app.ixrilin.LiveOptions;
import app.ixrilin.LiveSlot;
import app.ixrilin.PlaybackCommand;
import app.ixrilin.StatusCodec;
import app.ixrilin.TileStatus;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import json.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules StatusCodec.buildRow rests on: states, stale, all done, hidden titles. */
@RunWith(RobolectricTestRunner.class)
public class TileRulesTest {
    /**
     * A fixed clock value, so expiry and staleness comparisons do not depend on the real time.
     */
    private static final long NOW = 1_700_000_000L;
    /**
     * The only known slot is key aaaaaaaa; %s takes the kind, and the trailer URL and the title
     * and year feed the row.
     */
    private static final String SLOT = "{\"k\":\"aaaaaaaa\",\"hash\":\"h1\",\"name\":\"Some.Film.2019\",\"title\":\"Some Film\",\"year\":2019,\"pic\":true,\"kind\":\"%s\",\"trailer\":\"https://t.example/v\"}";

    private static IxriLin row(String items, long expiry, String kind, String names, long fresh) {
        Map<String, Object> state = JsonParser.parse("{\"seq\":1,\"x\":" + expiry + ",\"d\":[" + items + "]}");
        LinkedHashMap<String, LiveSlot> slots = new LinkedHashMap<>();
        // parseItems gets a one-element list; its result is stored by slot key so buildRow can
        // find each item's slot by its k.
        for (Object slot : StatusCodec.parseItems(List.of(JsonParser.parse(String.format(SLOT, kind))))) slots.put(((LiveSlot) slot).key, (LiveSlot) slot);
        return StatusCodec.buildRow(StatusCodec.parseState(state), slots, new LiveOptions(names, true, true), NOW, fresh,
                new LiveText(RuntimeEnvironment.getApplication()), Map.of());
    }

    private static IxriLin row(String state, String extra) {
        // 0.4 becomes "40%", and 1073741824 bytes is 2^30, which shows as "1.0 GiB".
        return row("{\"k\":\"aaaaaaaa\",\"s\":\"" + state + "\",\"p\":0.4,\"b\":1073741824" + extra + "}", 0, "", "show", NOW);
    }

    @Test
    public void eachStateHasItsLineToneAndButtons() {
        // An err item with e set to disk reads "Disk full" instead of a generic error.
        IxriLin queued = row("q", ""), paused = row("pau", ""), disk = row("err", ",\"e\":\"disk\""), done = row("done", "");
        assertEquals(List.of("Queued", "Paused at 40%", "Disk full", "Done, 1.0 GiB"), List.of(queued.text, paused.text, disk.text, done.text));
        assertEquals(List.of(TileStatus.QUEUED, TileStatus.WAITING, TileStatus.ERROR, TileStatus.DONE), List.of(queued.tone, paused.tone, disk.tone, done.tone));
        assertEquals(List.of(PlaybackCommand.RESUME), paused.buttons);
        assertEquals(List.of(PlaybackCommand.OPEN), disk.buttons);
        assertEquals(List.of(PlaybackCommand.OPEN, PlaybackCommand.TRAILER), done.buttons);
        assertEquals("https://t.example/v", done.trailer);
        assertEquals("Some Film (2019)", done.title);
    }

    @Test
    public void aStaleRowOnlyOpensAndAFinishedSetSaysAllDone() {
        // A freshness time 1201 behind NOW makes the row stale, and a stale row keeps only OPEN.
        IxriLin stale = row("{\"k\":\"aaaaaaaa\",\"s\":\"dl\",\"p\":0.4}", 0, "", "show", NOW - 1201);
        assertEquals(TileStatus.STALE, stale.tone);
        assertEquals(List.of(PlaybackCommand.OPEN), stale.buttons);
        // Two done items of 5 bytes each sum to "2 downloads, 10 B", with progress at 1000 when
        // all are done; the expiry lies 600 after NOW.
        IxriLin all = row("{\"k\":\"aaaaaaaa\",\"s\":\"done\",\"b\":5},{\"k\":\"bbbbbbbb\",\"s\":\"done\",\"b\":5}", NOW + 600, "", "show", NOW);
        assertEquals("All downloads done", all.title);
        assertEquals("2 downloads, 10 B", all.text);
        assertEquals(1000, all.progress);
        // A single done item whose expiry equals NOW yields no row, while with expiry 0 the done
        // row above still appeared.
        assertNull(row("{\"k\":\"aaaaaaaa\",\"s\":\"done\"}", NOW, "", "show", NOW));
    }

    @Test
    public void titlesAreHiddenByTheNamesOptionAndOnTheLockScreen() {
        // A private-kind slot keeps its title under "show", but the lock-screen tile gets the
        // generic title and no picture.
        IxriLin shown = row("{\"k\":\"aaaaaaaa\",\"s\":\"dl\",\"p\":0.4}", 0, "private", "show", NOW);
        assertEquals("Some Film (2019)", shown.title);
        assertEquals("Download", shown.publicTile.title);
        assertNull(shown.publicTile.picture);
        // The "private" option hides private-kind titles and pictures and adds the note "Private".
        IxriLin privateHidden = row("{\"k\":\"aaaaaaaa\",\"s\":\"dl\",\"p\":0.4}", 0, "private", "private", NOW);
        assertEquals(List.of("Download", "Private"), List.of(privateHidden.title, privateHidden.note));
        assertNull(privateHidden.picture);
        // The "all" option hides even an ordinary title, and the done row then offers no TRAILER.
        IxriLin allHidden = row("{\"k\":\"aaaaaaaa\",\"s\":\"done\"}", 0, "", "all", NOW);
        assertEquals("Download", allHidden.title);
        assertEquals(List.of(PlaybackCommand.OPEN), allHidden.buttons);
        // An item whose key has no slot falls back to the generic title.
        assertEquals("Download", row("{\"k\":\"cccccccc\",\"s\":\"dl\"}", 0, "", "show", NOW).title);
    }
}
