package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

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
import org.robolectric.shadows.ShadowDialog;

/** Recommending a sent item from the uploads list: the people the server offers, one ticked, a note, the recommendation taken by the server. */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        OnServer.freshApp(context);
        OnServer.signIn(context);
    }

    @Test
    public void aTickedColleagueGetsTheRecommendation() {
        Intent open = new Intent(context, RecommendActivity.class).putExtra("cid", "7001");
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, open).setup().get();
        OnServer.idleUntil("the people", 60000, () -> recommend.listView.getExpandableListAdapter() != null);
        View row = recommend.listView.getExpandableListAdapter().getChildView(1, 0, false, null, recommend.listView);
        ((CheckBox) row.findViewById(R.id.check)).setChecked(true);

        recommend.findViewById(R.id.send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent shown = OnServer.awaitStart(recommend, DialogThemeActivity.class);
        assertEquals(recommend.getString(R.string.recommend_successfull), shown.getStringExtra("description"));
    }
}
