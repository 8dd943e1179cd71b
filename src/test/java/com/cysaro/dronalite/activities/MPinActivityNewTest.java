/*
 * Tests the PIN screens MPinActivityNew and the older MPinActivity by typing key events or text
 * into them, then checking the database and the started activities. The helpers store a signed-in
 * user with a PIN hash, type digits with '<' as delete, and confirm a sign-out: PIN and user
 * cleared, splash started. Wrong-PIN counts must persist across new screens and be shared by both
 * screens, and the right PIN resets them.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.cysaro.dronalite.SplashScreenActivityNew;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.AppInitializer;
import app.db.DBManager;
import app.dialog.MessageDialog;
import app.notification.AppState;
import app.notification.PasswordHasher;
import in.arjsna.passcodeview.PassCodeView;
import net.sqlcipher.database.SQLiteStatement;

/** The PIN lock screen: a PIN is created (typed twice) and stored hashed, then unlocks the app. */
@RunWith(RobolectricTestRunner.class)
public class MPinActivityNewTest {

    /**
     * Sends one key-down per character: a digit maps to its key code by offset from KEYCODE_0, so
     * '7' gives KEYCODE_0 + 7, and '<' sends delete; the final idle lets the screen act on a
     * complete PIN.
     */
    static void type(PassCodeView view, String digits) {
        for (char c : digits.toCharArray()) {
            int code = c == '<' ? KeyEvent.KEYCODE_DEL : KeyEvent.KEYCODE_0 + (c - '0');
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The same device id the screens use, so stored rows are found under the same key.
     */
    static String deviceId() {
        return AppState.getInstance().getDeviceId(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aPinTypedTwiceIsStoredHashedAndThenUnlocks() throws Exception {
        // With no PIN stored, the screen opens in create mode.
        MPinActivityNew create = Robolectric.buildActivity(MPinActivityNew.class).setup().get();
        assertEquals(View.VISIBLE, create.createPassCodeLayout.getVisibility());

        // The first entry only records the PIN; the screen finishes after the matching second one.
        type(create.createPassCodeView, "1234");
        assertFalse(create.isFinishing());
        type(create.createPassCodeView, "1234");
        assertTrue(create.isFinishing());

        String stored = DBManager.getInstance().getMpinFromDB(deviceId());
        // The stored value must not hold the PIN in plain text, yet must validate through the
        // hasher.
        assertFalse(stored.contains("1234"));
        assertTrue(PasswordHasher.validatePassword("1234", stored));

        // A new screen now finds the stored PIN and opens the unlock layout.
        MPinActivityNew unlock = Robolectric.buildActivity(MPinActivityNew.class).setup().get();
        assertEquals(View.VISIBLE, unlock.passCodeLayout.getVisibility());
        type(unlock.passCodeView, "1234");
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void twoDifferentPinsAreNotStored() {
        MPinActivityNew create = Robolectric.buildActivity(MPinActivityNew.class).setup().get();
        type(create.createPassCodeView, "1234");
        type(create.createPassCodeView, "4321");
        assertFalse(create.isFinishing());
        // Mismatched entries leave no PIN, which getMpinFromDB reports as an empty string.
        assertEquals("", DBManager.getInstance().getMpinFromDB(deviceId()));
    }

    static MPinActivityNew signedInWithPin(String pin) throws Exception {
        return signedInWithPin(pin, new Intent());
    }

    /**
     * Opens the database, stores a signed-in user with a token and the PIN's hash under this
     * device's id, then opens the screen with the given intent.
     */
    static MPinActivityNew signedInWithPin(String pin, Intent intent) throws Exception {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        DBManager.getInstance().saveUserIdWithToken("user-1", deviceId(), "reg", "auth", "", "true", "", "token", "refresh", 3600, "now");
        DBManager.getInstance().insertMpin(deviceId(), PasswordHasher.createHash(pin));
        return Robolectric.buildActivity(MPinActivityNew.class, intent).setup().get();
    }

    /**
     * Signed out means no PIN, no user for the device, and the splash screen started next.
     */
    static void assertSignedOut() {
        assertEquals("", DBManager.getInstance().getMpinFromDB(deviceId()));
        assertNull(DBManager.getInstance().getUserIdByDevice(deviceId()));
        assertEquals(SplashScreenActivityNew.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPinIsRefusedAndTheTenthSignsOut() throws Exception {
        MPinActivityNew screen = signedInWithPin("1234");

        // The first wrong entry shows 9 of 10 tries left.
        type(screen.passCodeView, "9999");
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.incorrectMpinSection.getVisibility());
        assertEquals("Wrong PIN. 9 tries left.", screen.incorrectMpinText.getText().toString());

        // Each of nine rounds deletes the four digits and types a wrong PIN again, ten wrong
        // entries in all; after the last, the counter hides and a dialog shows.
        for (int i = 0; i < 9; i++) {
            type(screen.passCodeView, "<<<<9999");
        }
        assertEquals(View.GONE, screen.incorrectMpinSection.getVisibility());
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Closing the dialog is what signs out.
        dialog.getCloseButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSignedOut();
    }

    @Test
    public void forgotPinAsksFirstAndSignsOutOnYes() throws Exception {
        MPinActivityNew screen = signedInWithPin("1234");

        screen.forgotMpinText.performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        // Answering no closes the question and keeps the PIN.
        dialog.getNegativeButton().performClick();
        assertFalse(dialog.isShowing());
        assertFalse(DBManager.getInstance().getMpinFromDB(deviceId()).isEmpty());

        // A second tap, answered yes, signs out.
        screen.forgotMpinText.performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSignedOut();
    }

    @Test
    public void changingThePinAsksForTheOldOneAndReplacesIt() throws Exception {
        // With change_passcode_key, the screen checks the old PIN first and then starts another
        // PIN screen.
        MPinActivityNew check = signedInWithPin("1234", new Intent().putExtra("change_passcode_key", true));
        type(check.passCodeView, "1234");
        // The started intent is taken before the check so it can open the step that creates the
        // new PIN.
        Intent next = shadowOf(check).getNextStartedActivity();
        assertTrue(check.isFinishing());

        // The screen built from that intent asks for the new PIN twice and replaces the stored
        // hash.
        MPinActivityNew change = Robolectric.buildActivity(MPinActivityNew.class, next).setup().get();
        type(change.createPassCodeView, "5678");
        type(change.createPassCodeView, "5678");
        assertTrue(change.isFinishing());
        String stored = DBManager.getInstance().getMpinFromDB(deviceId());
        assertTrue(PasswordHasher.validatePassword("5678", stored));
        assertFalse(PasswordHasher.validatePassword("1234", stored));
    }

    @Test
    public void afterMoreThanThirtyDaysOfflineThePinScreenSignsOut() throws Exception {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        // Turns on the offline access check for row 1, then backdates its last-online date to 31
        // days ago, one day past thirty.
        DBManager.getInstance().updateOfflineAccessCheck(RuntimeEnvironment.getApplication(), 1, true);
        String longAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)));
        // Writes the date straight into the table, in the same yyyy-MM-dd HH:mm:ss format used to
        // build it.
        SQLiteStatement backdate = AppInitializer.getDatabase().compileStatement("UPDATE access_offline_check_table SET update_lastonline_date = ? WHERE _id = 1");
        backdate.bindString(1, longAgo);
        backdate.execute();
        // Offline, so the check can go only by the stored date.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Opening the screen must sign out at once, with no PIN typed.
        signedInWithPin("1234");
        assertSignedOut();
    }

    /**
     * Drains the screen's started activities and reports whether any opened the given class;
     * non-matching starts are skipped and consumed.
     */
    static boolean started(android.app.Activity screen, Class<?> next) {
        for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(next.getName())) return true;
        }
        return false;
    }

    @Test
    public void aNotificationReachingAScreenOpenedWithoutExtrasOpensTheHomeScreenAfterThePin() throws Exception {
        MPinActivityNew screen = signedInWithPin("1234");
        // The notification flag arrives through onNewIntent on a screen first opened without
        // extras.
        screen.onNewIntent(new Intent().putExtra("notificationPage", true));
        type(screen.passCodeView, "1234");
        assertTrue(started(screen, CustomHomeScreenActivity.class));

        // The older screen takes its PIN through a text field and must react the same way.
        MPinActivity oldScreen = Robolectric.buildActivity(MPinActivity.class, new Intent()).setup().get();
        oldScreen.onNewIntent(new Intent().putExtra("notificationPage", true));
        // Setting the text is enough for the PIN to be checked; the idle runs what the check
        // posts.
        oldScreen.enterMpinEdit.setText("1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started(oldScreen, CustomHomeScreenActivity.class));
    }

    @Test
    public void wrongPinsStayCountedWhenThePinScreenOpensAgain() throws Exception {
        MPinActivityNew first = signedInWithPin("1234");
        type(first.passCodeView, "9999");
        // Deletes the four digits and enters a second wrong PIN: 8 tries left.
        type(first.passCodeView, "<<<<9999");
        assertEquals("Wrong PIN. 8 tries left.", first.incorrectMpinText.getText().toString());

        // the app is closed and opened again
        MPinActivityNew again = Robolectric.buildActivity(MPinActivityNew.class).setup().get();
        // A new screen continues the stored count (7 left), and the older screen shares it (6
        // left).
        type(again.passCodeView, "9999");
        assertEquals("Wrong PIN. 7 tries left.", again.incorrectMpinText.getText().toString());
        MPinActivity oldScreen = Robolectric.buildActivity(MPinActivity.class).setup().get();
        oldScreen.enterMpinEdit.setText("9999");
        assertEquals("Wrong PIN. 6 tries left.", oldScreen.incorrectMpinMessage.getText().toString());

        // the right PIN starts the count over
        type(again.passCodeView, "<<<<1234");
        // The right PIN typed on the earlier screen reset the count, so a new screen's first wrong
        // PIN shows 9 again.
        MPinActivityNew afterUnlock = Robolectric.buildActivity(MPinActivityNew.class).setup().get();
        type(afterUnlock.passCodeView, "9999");
        assertEquals("Wrong PIN. 9 tries left.", afterUnlock.incorrectMpinText.getText().toString());
    }
}
