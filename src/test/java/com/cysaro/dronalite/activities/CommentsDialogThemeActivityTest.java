/*
 * After a fresh sign-in, the test opens the page of the first News article and taps its comments
 * section, checking that the comments screen receives cid "7001". A comment is typed and sent.
 * Once the task behind the send finishes, a second comments screen is opened with the same intent
 * and loads from the server; its first row must show both the comment text and the demo user's
 * name.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.cysaro.dronalite.OnServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Comments on an article, opened from its page: a comment written there reaches the server and shows when the comments open again. */
@RunWith(RobolectricTestRunner.class)
public class CommentsDialogThemeActivityTest {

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
    public void aCommentWrittenOnAnArticleIsKeptByTheServer() {
        CMSDetailAudioActivity detail = Robolectric.buildActivity(CMSDetailAudioActivity.class,
                ContentScreens.tapInNews(0, CMSDetailAudioActivity.class)).setup().get();
        OnServer.idleUntil("the article's page", 60000, () -> shadowOf(detail.descriptionWebView).getLastLoadDataWithBaseURL() != null);
        detail.commentsSection.performClick();
        Intent open = OnServer.awaitStart(detail, CommentsDialogThemeActivity.class);
        assertEquals("7001", open.getStringExtra("cid"));

        CommentsDialogThemeActivity comments = Robolectric.buildActivity(CommentsDialogThemeActivity.class, open).setup().get();
        comments.commentEditText.setText("Good news, thanks");
        comments.sendCommentSection.performClick();
        // The box is cleared as soon as the comment is sent, before the server has replied.
        assertEquals("", comments.commentEditText.getText().toString());
        // The send runs as the task held in likesTask, and its FINISHED status marks the server's
        // reply as handled.
        OnServer.idleUntil("the comment sent", 60000, () -> comments.likesTask.getStatus() == AsyncTask.Status.FINISHED);

        // A new screen is built from the same intent rather than reusing the first, so the comment
        // has to come back from the server instead of from local state.
        CommentsDialogThemeActivity again = Robolectric.buildActivity(CommentsDialogThemeActivity.class, open).setup().get();
        OnServer.idleUntil("the comments from the server", 60000, () -> again.comments.size() > 0);
        // Row 0 is built from the adapter, and its visible texts are joined so the check does not
        // depend on the row's view ids.
        String row = ContentScreens.texts(again.commentsListView.getAdapter().getView(0, null, again.commentsListView));
        assertTrue(row.contains("Good news, thanks"));
        assertTrue(row.contains("Demo User"));
    }
}
