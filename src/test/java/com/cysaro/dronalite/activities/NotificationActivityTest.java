/*
 * Opens NotificationActivity the way a tapped push does, with notificationPage set and item 7001's
 * cid. It waits for the item to be fetched and shown as a single card, then taps the card and
 * expects the item's detail screen with the same cid. The server runs once for the class, and each
 * test starts from a fresh, signed-in app.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cysaro.dronalite.OnServer;
import com.cysaro.mondelezphil.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pushed item opened from its notification: fetched by its id, shown as one card, the card opens the item. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    @Before
    public void signIn() {
        OnServer.freshApp(RuntimeEnvironment.getApplication());
        OnServer.signIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void thePushedItemShowsAsACardThatOpensIt() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("notificationPage", true).putExtra("cid", "7001");
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, push).setup().get();
        // The progress view is hidden only once the fetch has finished, so its GONE state is the
        // sign the card is filled in.
        OnServer.idleUntil("the card", 60000, () -> screen.progressView.getVisibility() == View.GONE);

        TextView title = screen.convertViewContainer.findViewById(R.id.thumbTitle);
        assertEquals("Welcome to the demo", title.getText().toString());

        // Tapping the card opens item 7001 in the audio detail screen; the item's type decides
        // which screen that is.
        screen.findViewById(R.id.convertView).performClick();
        Intent opened = OnServer.awaitStart(screen, CMSDetailAudioActivity.class);
        assertEquals("7001", opened.getStringExtra("cid"));
    }
}
