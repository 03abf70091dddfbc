/*
 * Exercises WelcomeActivity's three pages. Next, Done and Skip buttons are clicked through Screens
 * by their label text, back presses step the pages backwards, and touch flings turn pages,
 * mirrored in right-to-left languages. assertPage checks both the page-dots text and pageIndex, so
 * the view and the field must agree. The demo entry is checked before and after a pairing is saved
 * with a short-lived NasServer.
 */
package com.telsavex.rtorrent16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import nas.NasServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nextWalksThreePagesWithDotsAndDoneFinishes() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        Screens.idle();
        assertPage(welcome, 1);
        Screens.click(welcome, app.getString(R.string.welcome_next));
        assertPage(welcome, 2);
        // The page survives recreation, so the index must be saved and restored with the instance
        // state.
        welcome = controller.recreate().get();
        assertPage(welcome, 2);
        Screens.click(welcome, app.getString(R.string.welcome_next));
        assertPage(welcome, 3);
        // Skip is hidden on the last page but keeps its space, since it is INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, welcome.skipBtn.getVisibility());
        // Back steps one page down; the third press, from page 1, finishes the activity.
        welcome.onBackPressed();
        assertPage(welcome, 2);
        welcome.onBackPressed();
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Screens.click(welcome, app.getString(R.string.welcome_next));
        Screens.click(welcome, app.getString(R.string.welcome_next));
        // On the last page the button reads welcome_done, and clicking it finishes.
        Screens.click(welcome, app.getString(R.string.welcome_done));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void skipFinishesAndTheDemoEntryShowsOnlyWhileUnpaired() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Screens.click(welcome, app.getString(R.string.welcome_skip));
        assertTrue(welcome.isFinishing());
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Screens.click(welcome, app.getString(R.string.demo_entry));
        // The demo entry starts DemoActivity and closes the welcome screen.
        assertEquals(DemoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        NasServer nas = NasServer.start(0, null);
        try {
            // Only the saved pairing matters to the next screen, so the NAS is stopped right after
            // pairing.
            TestNas.pair(app, nas);
        } finally {
            nas.stop();
        }
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Once paired, no view with the demo entry text is found.
        assertNull(Screens.find(welcome.getWindow().getDecorView(), app.getString(R.string.demo_entry)));
    }

    @Test
    public void aLongMostlyAcrossFlingTurnsThePage() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        float dp = app.getResources().getDisplayMetrics().density;
        // None of the first three moves turns the page: 40 dp is too short, the second goes as far
        // down as across, and the third points back from the first page.
        fling(welcome, -40 * dp, 0);
        fling(welcome, -100 * dp, 100 * dp);
        fling(welcome, 100 * dp, 0);
        assertPage(welcome, 1);
        // A 100 dp move to the left goes to the next page, and a rightward one with 20 dp of drift
        // goes back.
        fling(welcome, -100 * dp, 0);
        assertPage(welcome, 2);
        fling(welcome, 100 * dp, 20 * dp);
        assertPage(welcome, 1);
    }

    @Test
    @Config(qualifiers = "ar")
    public void inRightToLeftLanguagesTheFlingIsMirrored() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        fling(welcome, -100 * app.getResources().getDisplayMetrics().density, 0);
        assertPage(welcome, 1);
        fling(welcome, 100 * app.getResources().getDisplayMetrics().density, 0);
        assertPage(welcome, 2);
    }

    private static void assertPage(WelcomeActivity welcome, int page) {
        // welcome_page is formatted with the page number and the total of 3, giving the dots text
        // to look for.
        String dots = welcome.getString(R.string.welcome_page, page, 3);
        assertTrue(dots, Screens.find(welcome.getWindow().getDecorView(), dots) != null);
        // pageIndex counts from 0, so page 2 is index 1.
        assertEquals(page - 1, welcome.pageIndex);
    }

    /** A finger moving dx, dy over 100 ms in five steps, from the middle of the screen. */
    private static void fling(WelcomeActivity welcome, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Fixed pixel coordinates; dx and dy come in already multiplied by density.
        float x = 540, y = 900;
        welcome.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Events are 20 ms apart, each covering a fifth of the distance, and the fifth is the
            // UP at the full offset. For dx = -100 dp, the moves land at -20, -40, -60 and -80 dp,
            // and the UP at -100 dp.
            welcome.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i,
                    i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        // Lets the page change queued by the gesture run before the caller checks the page.
        Screens.idle();
    }
}
