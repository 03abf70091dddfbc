/*
 * Walks the app's launch flow against a locally started NasServer and reports what ends up on
 * screen. Starting from the launcher intent, each started activity is built and the main looper is
 * idled so it can start the next one; the loop ends when nothing more was started. Each screen
 * that is not finishing then has its visible texts printed in view-tree order, and its decor view
 * is drawn to a PNG. Native graphics mode makes that drawing produce real pixels.
 */
package com.telsavex.rtorrent16;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import nas.NasServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the NAS stand-in, launches the app's launcher activity under
 * Robolectric as Android would, starts each activity it opens in turn, then prints the texts of
 * every screen left open and writes its screenshot to target/screens/. Not a test: surefire runs
 * it only when named, with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The nas.port system property fixes the port; 0 is passed when it is unset.
        NasServer nas = NasServer.start(Integer.getInteger("nas.port", 0), null);
        System.out.println("NAS stand-in at " + nas.baseUrl() + "  code " + nas.code() + "\nQR: " + nas.qrText());
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        java.util.List<Activity> screens = new java.util.ArrayList<>();
        while (next != null) {
            // asSubclass throws if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(type, next).setup().get());
            // One second of main-looper time lets posted and delayed work run, including any
            // startActivity the screen makes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Takes the next started intent off Robolectric's queue; null ends the walk.
            next = shadowOf(app).getNextStartedActivity();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        int n = 0;
        for (Activity screen : screens) {
            // Finishing screens are skipped before n is counted, so shown screens and their files
            // are numbered 1, 2, 3 without gaps.
            if (screen.isFinishing()) continue;
            View root = screen.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collect(root, texts);
            System.out.println("== screen " + (++n) + ": " + screen.getClass().getSimpleName() + texts);
            // The bitmap takes the decor view's laid-out size; createBitmap throws if either side
            // is zero.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File png = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot " + png);
        }
        nas.stop();
    }

    /**
     * Walks the tree depth first and drops views that are not VISIBLE along with their whole
     * subtree; text views with empty text add no line.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
