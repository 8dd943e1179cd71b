/*
 * Runs a file share end to end against the local server. The test writes a small file and saves an
 * upload record like the share screen's, then hands it to UploadManager. Once a sent draft appears
 * in the database, it checks the popup shown to the user and opens the category of shared items.
 * The new item's cid, taken from the sent draft, must be the only item that category lists, with
 * the title given at share time.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.cysaro.dronalite.OnServer;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelezphil.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.db.DBManager;

/**
 * Sharing a small file: the upload queued as the share screen (RecommendActivity) queues it, sent
 * in chunks, then turned into a content item (UGC.aspx) that the category of shared items lists.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    Activity activity;

    /**
     * A real activity is used as the context, so popups the app starts over it can be read back
     * from its shadow.
     */
    @Before
    public void signIn() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OnServer.freshApp(activity);
        OnServer.signIn(activity);
    }

    @Test
    public void aSharedFileIsUploadedAndBecomesAnItem() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000); // the device has room
        File file = new File(activity.getFilesDir(), "notes.pdf");
        // The file only needs PDF-like contents here; its size is kept small.
        Files.write(file.toPath(), "%PDF-1.4 a small file".getBytes(StandardCharsets.UTF_8));
        UploadedVO vo = share(file, "Meeting notes");

        // The upload is driven by the record's cid and stored progress, and posted to the
        // multipart endpoint.
        new UploadManager(activity).enqueue(null, vo.getCid(), vo.getPercentage(),
                "https://api.service.example/interface/v3/interface/MultipartUpload.aspx", vo);
        // A sent draft appearing is the sign that both the chunked upload and the content creation
        // have finished.
        OnServer.idleUntil("the upload", OnServer.WAIT, () -> !DBManager.getInstance().getSentDrafts("sent", null).isEmpty());

        // The content cid is the id the server gave the new item, so it must not be empty.
        String cid = DBManager.getInstance().getSentDrafts("sent", null).get(0).getContentcid();
        assertFalse(cid.isEmpty());
        assertTrue(told(activity).contains(activity.getString(R.string.file_sent_succesfully)));
        Intent open = new Intent(activity, ListActivity.class).putExtra("categoryname", "Shared by people").putExtra("categoryid", "12");
        ListActivity list = Robolectric.buildActivity(ListActivity.class, open).setup().get();
        // Category 12 is where shared items are listed.
        OnServer.idleUntil("the shared items", OnServer.WAIT, () -> list.displayItems.size() > 0);
        List<String> shared = new ArrayList<>();
        for (DataVO item : list.displayItems) {
            shared.add(item.getCid() + " " + item.getTitle());
        }
        // The shared category must hold exactly one item, the one just created.
        assertEquals(List.of(cid + " Meeting notes"), shared);
    }

    /** The messages the app showed over the activity (NotificationHelper's popups). */
    private static List<String> told(Activity activity) {
        List<String> messages = new ArrayList<>();
        Intent intent;
        // Each call removes one started intent from the shadow's queue, so a second call to told
        // would see only popups started after the first.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Only dialog-themed activities count as popups; any other started screen is skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(DialogThemeActivity.class.getName())) {
                messages.add(intent.getStringExtra("description"));
            }
        }
        return messages;
    }

    /** The upload record RecommendActivity's share task keeps for a file (createContent with its upload id). */
    private static UploadedVO share(File file, String title) throws Exception {
        // The cid includes the current time, so a share of the same file name gets a new id.
        String cid = file.getName() + "__" + System.currentTimeMillis();
        JSONObject data = new JSONObject().put("content_type", "pdf").put("title", title)
                .put("share_message", title).put("user_list", new org.json.JSONArray()).put("upload_id", cid);
        UploadedVO vo = new UploadedVO();
        // Nothing has been sent yet, so uploading starts at byte 0.
        vo.setBytes(0);
        vo.setCid(cid);
        vo.setUploading(true);
        vo.setType("pdf");
        vo.setFilePath(file.getAbsolutePath());
        // The request to run after the upload is stored as a JSON string of type createContent.
        vo.setJsonObject(new JSONObject().put("type", "createContent").put("data", data).toString());
        DBManager.getInstance().saveFileUploading(vo);
        return vo;
    }
}
