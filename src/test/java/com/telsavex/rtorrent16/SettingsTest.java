/*
 * Robolectric tests of the settings screen: its help, share, feedback, privacy and back rows each
 * start the expected intent or finish the screen, and the appearance choice is stored and applied.
 * Feedback is tested twice, first with no mail app installed, where it falls back to a toast, and
 * then with a registered mailto activity. The appearance is stored as the "appearance" string in
 * the "look" preferences; it is checked on the settings screen, on a newly built PairActivity, on
 * that activity after it resumes following a change, and with an unknown value that is shown as
 * the system choice.
 */
package com.telsavex.rtorrent16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RadioButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void helpShareFeedbackVersionAndPrivacy() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets the fade-ins finish first, since Screens.find skips any view that is not VISIBLE.
        Screens.idle();
        Screens.click(settings, app.getString(R.string.help_guide));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Screens.click(settings, app.getString(R.string.share_app));
        // Share opens a chooser that wraps the real share intent, whose text is share_text filled
        // with the store link.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(app.getString(R.string.share_text, "https://play.google.com/store/apps/details?id=com.telsavex.rtorrent16"),
                share.getStringExtra(Intent.EXTRA_TEXT));
        // With this check on, starting an activity that nothing resolves throws, so the first
        // feedback tap finds no mail app and shows the toast.
        shadowOf(app).checkActivities(true);
        Screens.click(settings, app.getString(R.string.feedback));
        assertEquals(app.getString(R.string.feedback_no_mail, "feedback@mail.example"), ShadowToast.getTextOfLatestToast());
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers a composer that handles SENDTO with the mailto scheme, so the second feedback
        // tap resolves and starts it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName("mail.app", "mail.app.Compose"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new android.content.ComponentName("mail.app", "mail.app.Compose"), mail);
        Screens.click(settings, app.getString(R.string.feedback));
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals("feedback@mail.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject begins with the app's name and its version name and code, then the Android
        // release.
        String subject = feedback.getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(subject, subject.startsWith("Rtorrent 16 for Android 1.0 (1), Android "));
        // The subject also goes into the mailto URI, after the address, as a subject query.
        assertEquals("feedback@mail.example?subject=" + subject, feedback.getData().getSchemeSpecificPart());
        // The check is turned off again so that later intents without a handler, such as the
        // privacy link, do not throw.
        shadowOf(app).checkActivities(false);
        assertTrue(Screens.find(settings.getWindow().getDecorView(), app.getString(R.string.version_line, "1.0", 1L)) != null);
        Screens.click(settings, app.getString(R.string.privacy));
        assertEquals("https://privacy.example/android-privacy.html", shadowOf(app).getNextStartedActivity().getDataString());
        Screens.click(settings, app.getString(R.string.back));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theChosenAppearanceIsStoredAndAppliedOnEveryScreen() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // With nothing stored, the System choice is the one checked.
        assertTrue(radio(controller.get(), R.string.look_system).isChecked());
        Screens.click(controller.get(), app.getString(R.string.look_dark));
        assertEquals("dark", app.getSharedPreferences("look", 0).getString("appearance", null));
        SettingsActivity settings = controller.get();
        assertTrue(radio(settings, R.string.look_dark).isChecked());
        // The dark choice forces night mode on the settings screen and on another screen built
        // afterwards.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night(settings));
        ActivityController<PairActivity> pair = Robolectric.buildActivity(PairActivity.class).setup();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night(pair.get()));
        pair.pause();
        // The preference is changed while PairActivity is paused; resuming it applies light mode
        // without rebuilding it from the test.
        app.getSharedPreferences("look", 0).edit().putString("appearance", "light").commit();
        pair.resume();
        Screens.idle();
        assertEquals(Configuration.UI_MODE_NIGHT_NO, night(pair.get()));
        // "sepia" is not one of the choices, so the radio falls back to System and the night mode
        // matches the application's own.
        app.getSharedPreferences("look", 0).edit().putString("appearance", "sepia").commit();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(radio(settings, R.string.look_system).isChecked());
        assertEquals(night(app), night(settings));
    }

    private static int night(android.content.Context context) {
        // Keeps only the night bits of uiMode, so the result is UI_MODE_NIGHT_YES,
        // UI_MODE_NIGHT_NO or undefined.
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    private static RadioButton radio(SettingsActivity settings, int label) {
        // Finds the label, climbs to its clickable row and takes that row's last child as the
        // radio button; a label that is not shown gives a NullPointerException.
        View row = Screens.find(settings.getWindow().getDecorView(), settings.getString(label));
        while (!row.isClickable()) row = (View) row.getParent();
        android.view.ViewGroup group = (android.view.ViewGroup) row;
        return (RadioButton) group.getChildAt(group.getChildCount() - 1);
    }
}
