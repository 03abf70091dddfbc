/*
 * Checks the question the connected panel asks about showing live downloads, and what each answer
 * stores. Setup pairs with a NAS and adds one magnet. promptFromTheConnectedPanel opens the panel,
 * waits for the dialog and hands it back. The positive button must store "show" and turn live on,
 * while the negative button must store "later" and leave live off.
 */
package com.telsavex.rtorrent16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import java.util.List;
import nas.NasServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J12: the panel asks once whether to show live downloads. */
@RunWith(RobolectricTestRunner.class)
public class LivePromptTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NasServer nas;
    private ActivityController<PanelActivity> panel;
    private PairingStore store;

    @Before
    public void pairWithADownload() throws Exception {
        nas = NasServer.start(0, null);
        NasClient.addTorrents(app, TestNas.pair(app, nas), List.of(), List.of("magnet:?xt=urn:btih:" + "cd".repeat(20) + "&dn=Big.Show.2021&xl=900000000"));
        store = new PairingStore(app);
    }

    @After
    public void stop() {
        if (panel != null) panel.destroy();
        nas.stop();
    }

    private AlertDialog promptFromTheConnectedPanel() throws Exception {
        panel = Robolectric.buildActivity(PanelActivity.class).setup();
        // The dialog appears only after the panel has connected, so the test waits for it instead
        // of reading it straight after setup.
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        return prompt;
    }

    @Test
    public void showStoresTheAnswerAndTurnsLiveOn() throws Exception {
        promptFromTheConnectedPanel().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer is saved asynchronously; waiting on liveOn first ensures both keys are
        // written before the answer is read.
        Screens.await(() -> store.prefs.getBoolean("liveOn", false));
        assertEquals("show", store.prefs.getString("liveAnswer", null));
    }

    @Test
    public void laterStoresTheAnswerAndLeavesLiveOff() throws Exception {
        promptFromTheConnectedPanel().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // liveOn stays false for this answer, so the test waits on the presence of liveAnswer
        // instead.
        Screens.await(() -> store.prefs.contains("liveAnswer"));
        assertEquals("later", store.prefs.getString("liveAnswer", null));
        // Default false, so a missing liveOn key also passes: "later" must not turn live on.
        assertFalse(store.prefs.getBoolean("liveOn", false));
    }
}
