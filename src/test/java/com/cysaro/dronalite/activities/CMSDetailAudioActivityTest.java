package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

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

import app.db.DBManager;

/** An article opened from its category list: its page as the server has it, kept for offline reading; without network and not kept, a message. */
@RunWith(RobolectricTestRunner.class)
public class CMSDetailAudioActivityTest {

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
        Context context = RuntimeEnvironment.getApplication();
        OnServer.freshApp(context);
        OnServer.signIn(context);
    }

    @Test
    public void aTappedArticleShowsItsPageAndIsKept() {
        Intent open = ContentScreens.tapInNews(0, CMSDetailAudioActivity.class);
        assertEquals("7001", open.getStringExtra("cid"));
        CMSDetailAudioActivity detail = Robolectric.buildActivity(CMSDetailAudioActivity.class, open).setup().get();
        OnServer.idleUntil("the article's page", 60000, () -> shadowOf(detail.descriptionWebView).getLastLoadDataWithBaseURL() != null);

        assertTrue(ContentScreens.texts(detail.getWindow().getDecorView()).contains("Welcome to the demo"));
        assertTrue(shadowOf(detail.descriptionWebView).getLastLoadDataWithBaseURL().data.contains("<p>Hello from the local server.</p>"));
        assertEquals("7001", DBManager.getInstance().getLongJsonFromTempCacheTable("7001").getCidFromDB());
    }

    @Test
    public void withoutNetworkAnArticleNotKeptSaysSo() {
        Intent open = ContentScreens.tapInNews(0, CMSDetailAudioActivity.class);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        CMSDetailAudioActivity detail = Robolectric.buildActivity(CMSDetailAudioActivity.class, open).setup().get();

        Intent shown = OnServer.awaitStart(detail, DialogThemeActivity.class);
        assertEquals(detail.getString(R.string.no_connectivity), shown.getStringExtra("description"));
        assertNull(shadowOf(detail.descriptionWebView).getLastLoadDataWithBaseURL());
    }
}
