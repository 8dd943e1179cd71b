/*
 * Drives RecommendActivity against the stub server. A sent item is recommended to a ticked
 * colleague or a ticked group, and a file is shared with a ticked colleague. Each test opens the
 * screen with either a cid or a file path, waits for the people list from the server, and ticks a
 * child row's checkbox before pressing send. Recommendations need the confirm dialog and are
 * judged by the success popup. A share is judged by the stored sent draft, the bytes the server
 * now serves, and the popups shown.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.cysaro.dronalite.OnServer;
import com.cysaro.dronalite.vo.GroupsVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.dronalite.vo.UserListVO;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.db.DBManager;
import app.notification.AppState;

/** Recommending a sent item from the uploads list, or sharing a file: the people the server offers, one ticked, the recommendation or the uploaded file taken by the server. */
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
        // Group 1, child 0 is the colleague ticked here. Ticking the checkbox directly stands in
        // for a tap on the row.
        View row = recommend.listView.getExpandableListAdapter().getChildView(1, 0, false, null, recommend.listView);
        ((CheckBox) row.findViewById(R.id.check)).setChecked(true);

        recommend.findViewById(R.id.send).performClick();
        // A recommendation goes out only after the dialog's yes button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent shown = OnServer.awaitStart(recommend, DialogThemeActivity.class);
        assertEquals(recommend.getString(R.string.recommend_successfull), shown.getStringExtra("description"));
    }

    @Test
    public void aTickedGroupGetsTheRecommendation() {
        GroupsVO team = new GroupsVO();
        team.setName("Team");
        UserListVO colleague = new UserListVO();
        colleague.setFuid("502");
        colleague.setName("Colleague");
        team.getUsersOfGroup().add(colleague);
        // A group with one member is added straight into the signed-in meta, so it appears as
        // group 0 in the list.
        AppState.getInstance().getMeta().getApplicationVO().getGroupList().add(team);

        Intent open = new Intent(context, RecommendActivity.class).putExtra("cid", "7001");
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, open).setup().get();
        OnServer.idleUntil("the people", 60000, () -> recommend.listView.getExpandableListAdapter() != null);
        recommend.listView.getExpandableListAdapter().getChildrenCount(0);
        View row = recommend.listView.getExpandableListAdapter().getChildView(0, 0, false, null, recommend.listView);
        ((CheckBox) row.findViewById(R.id.check)).setChecked(true);
        // Ticking the group's child row must mark the group object itself as checked, since the
        // app sends groups based on that flag.
        assertTrue(team.isChecked());

        recommend.findViewById(R.id.send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent shown = OnServer.awaitStart(recommend, DialogThemeActivity.class);
        assertEquals(recommend.getString(R.string.recommend_successfull), shown.getStringExtra("description"));
    }

    @Test
    public void aSharedFileIsUploadedAndSentToTheTickedColleague() throws Exception {
        // Sets the free space the device reports for the data folder, so the upload's room check
        // passes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000); // the device has room
        byte[] bytes = "%PDF-1.4 meeting notes".getBytes(StandardCharsets.UTF_8);
        File file = new File(context.getFilesDir(), "notes.pdf");
        Files.write(file.toPath(), bytes);
        Intent open = new Intent(context, RecommendActivity.class).putExtra("filepath", file.getAbsolutePath())
                .putExtra("contentdetails", "{\"type\":\"createContent\",\"data\":{\"content_type\":\"pdf\",\"title\":\"Meeting notes\"}}");
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, open).setup().get();
        OnServer.idleUntil("the people", 60000, () -> recommend.listView.getExpandableListAdapter() != null);
        View row = recommend.listView.getExpandableListAdapter().getChildView(1, 0, false, null, recommend.listView);
        ((CheckBox) row.findViewById(R.id.check)).setChecked(true);

        recommend.findViewById(R.id.send).performClick(); // a share is sent at once, with no note
        OnServer.idleUntil("the upload", OnServer.WAIT, () -> !DBManager.getInstance().getSentDrafts("sent", null).isEmpty());

        // The first sent draft must carry the cid of the content the server created.
        UploadedVO sent = DBManager.getInstance().getSentDrafts("sent", null).get(0);
        assertFalse(sent.getContentcid().isEmpty());
        // URLEncoder turns spaces into "+", which is wrong in a path, so they become "%20": "a b"
        // is sent as "a%20b".
        String uploaded = System.getProperty("app.server.url") + "/uploads/" + URLEncoder.encode(sent.getCid(), "UTF-8").replace("+", "%20");
        try (InputStream in = new URL(uploaded).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        List<String> told = told(recommend);
        assertTrue(told.toString(), told.contains(recommend.getString(R.string.file_sent_succesfully)));
        // The upload must end with the success message and never the failure message, even if both
        // were shown.
        assertFalse(told.toString(), told.contains(recommend.getString(R.string.failed_to_upload_profile_image)));
    }

    /** The messages the app showed over the screen (NotificationHelper's popups). */
    private static List<String> told(Activity activity) {
        // Takes every started activity off the queue and keeps only DialogThemeActivity
        // descriptions, so a second call finds nothing left.
        List<String> messages = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(DialogThemeActivity.class.getName())) {
                messages.add(intent.getStringExtra("description"));
            }
        }
        return messages;
    }
}
