/*
 * Drives sign-in end to end against the stub server. An address known to two channels is entered
 * on the login screen, which opens the channel list; the pick there opens the password screen for
 * that channel. Once the token appears, the test checks the stored user id, the channel id and the
 * third-party login preference.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.cysaro.dronalite.OnServer;
import com.cysaro.mondelezphil.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.DBManager;
import app.notification.AppState;

/** An address that belongs to two apps: the sign-in lists both, and the password signs in to the one picked. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    @Test
    public void thePickedAppIsTheOneSignedInTo() {
        OnServer.freshApp(RuntimeEnvironment.getApplication());
        DronaLoginActivity login = Robolectric.buildActivity(DronaLoginActivity.class).setup().get();
        login.emailField.setText("two.channels@example.com");
        login.termsCheckBox.setChecked(true);
        login.continueSection.performClick();
        Intent listed = OnServer.awaitStart(login, ChannelListActivity.class);

        ChannelListActivity list = Robolectric.buildActivity(ChannelListActivity.class, listed).setup().get();
        // getChildCount counts laid-out rows, so after setup both channels must already be bound
        // in the recycler.
        assertEquals(2, list.channelRecyclerView.getChildCount());
        TextView second = list.channelRecyclerView.getChildAt(1).findViewById(R.id.tv_title);
        assertEquals("Field App", second.getText().toString());
        // Row 1 is picked rather than row 0, so a pass shows the choice is carried through and not
        // simply the first channel.
        list.channelRecyclerView.getChildAt(1).performClick();
        Intent next = OnServer.awaitStart(list, PasswordActivity.class);
        assertEquals("field_channel", next.getStringExtra("channel_name"));

        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, next).setup().get();
        password.passwordEditText.setText("demo-pass-4");
        password.signInButton.performClick();
        String deviceId = AppState.getInstance().getDeviceId(password);
        // A token stored for this device marks the end of sign-in; settle then lets the remaining
        // background tasks end before the database is read.
        OnServer.idleUntil("the access token", OnServer.WAIT, () -> DBManager.getInstance().getAccessToken(deviceId) != null);
        OnServer.settle();

        // These are the user and channel ids stored for the picked channel's sign-in.
        assertEquals("504", DBManager.getInstance().getUserIdByDevice(deviceId));
        assertEquals("1275", DBManager.getInstance().getChannelId(deviceId, password));
        // The lookup defaults to true, so false can only have been written during sign-in.
        assertFalse("an e-mail and password user may change the password",
                PreferenceManager.getDefaultSharedPreferences(password).getBoolean("third_party_login_key", true));
    }
}
