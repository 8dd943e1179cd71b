/*
 * Raises DialogThemeActivity through NotificationHelper.handleNotification, as the splash does,
 * then builds the activity from the intent that call starts and clicks its sections. Before each
 * test, the upgrade info in AppState is filled in; raise passes its message together with a notice
 * type. Closing the app is seen through the finish_all_activities_close_app local broadcast, which
 * is recorded before the click that may send it.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cysaro.dronalite.OnServer;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.mondelezphil.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.notification.AppState;
import app.notification.NotificationHelper;

/**
 * The update notices, as the splash raises them from a stored upgrade notice: a forced update
 * (286) offers the store and otherwise closes the app; an optional one (284) lets the user go on.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogThemeActivityTest {

    /**
     * freshApp first resets the AppState singleton, so the upgrade info set here is the only one
     * the dialog sees.
     */
    @Before
    public void upgradeNoticeRead() {
        OnServer.freshApp(RuntimeEnvironment.getApplication());
        // What the splash reads from a stored "286" notice before it raises the dialog.
        AppState.getInstance().getUpgradeInfo().setUpgrade_version("9.0");
        AppState.getInstance().getUpgradeInfo().setUpgrade_link("https://store.example/app");
        AppState.getInstance().getUpgradeInfo().setUpgrade_message("Version 9.0 is required");
    }

    @Test
    public void aForcedUpdateOffersTheStoreAndOtherwiseClosesTheApp() {
        DialogThemeActivity dialog = raise(286);
        assertEquals("Version 9.0 is required", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        // A forced notice labels its no section with the exit string.
        assertEquals(dialog.getString(R.string.exit_app), ((TextView) dialog.findViewById(R.id.no)).getText().toString());

        // The yes section opens the store link as an ACTION_VIEW intent.
        dialog.yesButtonSection.performClick();
        Intent store = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/app", store.getDataString());
        assertFalse("the notice stays until the app is updated", dialog.isFinishing());
        // Back must not dismiss a forced notice either.
        dialog.onBackPressed();
        assertFalse("back does not pass it", dialog.isFinishing());

        List<Intent> closeApp = OnServer.record(dialog, "finish_all_activities_close_app");
        dialog.noSection.performClick();
        // Waits up to 5 s, pumping the main looper, for the close broadcast to arrive.
        OnServer.idleUntil("the app to close", 5000, () -> !closeApp.isEmpty());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void anOptionalUpdateCanBeDeclined() {
        DialogThemeActivity dialog = raise(284);
        // An optional notice offers "no thanks" instead of exit.
        assertEquals(dialog.getString(R.string.no_thanks), ((TextView) dialog.findViewById(R.id.no)).getText().toString());

        List<Intent> closeApp = OnServer.record(dialog, "finish_all_activities_close_app");
        dialog.noSection.performClick();
        // Waits for the dialog itself to finish; idleUntil idles once more at the end, so any
        // pending close broadcast has been delivered before the empty check.
        OnServer.idleUntil("the notice to close", 5000, dialog::isFinishing);
        assertTrue("the app goes on", closeApp.isEmpty());
    }

    @Test
    public void aDeleteConfirmationClosedByTheAppKeepsTheContent() {
        Application app = RuntimeEnvironment.getApplication();
        // Type 177 with the delete title and message raises the same dialog screen as a delete
        // confirmation; this call passes false where the upgrade notices pass true.
        NotificationHelper.handleNotification(app, app.getString(R.string.delete_title), app.getString(R.string.delete_message), 177, 0, false, "");
        ActivityController<DialogThemeActivity> shown = Robolectric.buildActivity(DialogThemeActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        List<Intent> deletes = OnServer.record(app, "action_delete_content");
        // Sends the app-wide close broadcast, so the dialog is shut without anyone answering it.
        Utils.sendLocalBroadcast("finish_all_activities_close_app", app, null);
        OnServer.idleUntil("the dialog to close", 5000, shown.get()::isFinishing);
        // Runs the rest of the lifecycle, so anything the dialog sends while stopping or being
        // destroyed is delivered before the check.
        shown.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("nobody confirmed the delete", deletes.isEmpty());
    }

    /**
     * Shows the upgrade notice of the given type and returns the dialog after create, start and
     * resume; the assertion fails if handleNotification started any other screen.
     */
    private static DialogThemeActivity raise(int type) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationHelper.handleNotification(app, app.getString(R.string.upgrademessage),
                AppState.getInstance().getUpgradeInfo().getUpgrade_message(), type, 0, true, "");
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogThemeActivity.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(DialogThemeActivity.class, shown).setup().get();
    }
}
