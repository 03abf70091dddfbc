package com.telsavex.rtorrent16;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebResourceRequest;
import android.widget.TextView;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: finds views by their text or description and taps them as a user would; idles the main
 * looper; the WebView's requests and file chooser parameters as a page would make them.
 */
final class Screens {
    /** Taps the view showing this text or described by it, or the clickable row holding it. */
    static void click(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        assertNotNull(label, view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (label.contentEquals(view instanceof TextView ? ((TextView) view).getText() : "")
                || label.equals(view.getContentDescription())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the main looper run 300 ms: posted work and the screens' fade-ins. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Runs what the main looper holds until done holds, for work on the app's own threads (20 s at
     * most). The app's clock stands still meanwhile, so its timers fire only where a test moves it on.
     */
    static void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** A main-frame GET of this URL, tapped by the user, as the WebView hands it to its client. */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** A page's file input that takes several files. */
    static final class Params extends FileChooserParams {
        public int getMode() { return MODE_OPEN_MULTIPLE; }
        public String[] getAcceptTypes() { return new String[]{"*/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
    }
}
