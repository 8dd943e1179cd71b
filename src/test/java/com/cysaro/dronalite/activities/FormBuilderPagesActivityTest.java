/*
 * Serves two form items into the News list through ContentScreens, opens each one by tapping it
 * there, and drives FormBuilderPagesActivity through its adapter's row views. One test types an
 * answer, submits, confirms, and checks the thank-you text passed to DialogThemeActivity. The
 * other checks that building the date row does not overwrite the first row's answer in AppState's
 * current form data. The editText helper digs the first visible EditText out of a row.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cysaro.dronalite.OnServer;
import com.cysaro.mondelezphil.R;

import app.notification.AppState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A form in the News list: tapped, filled in and sent, the app shows the form's thank-you; a date row's default answer goes to its own question. */
@RunWith(RobolectricTestRunner.class)
public class FormBuilderPagesActivityTest {

    /**
     * One required textbox, c1; the first test expects the thank-you text to appear on the dialog
     * screen.
     */
    static final String FORM = "{\"cid\":\"7005\",\"type\":\"form\",\"title\":\"Room booking\",\"description\":\"Book a room\","
            + "\"author\":\"Editor\",\"modify_date\":\"2026-12-05 09:00:00\",\"view\":\"0\",\"can_comment\":\"1\",\"can_recommend\":\"1\","
            + "\"form_content\":{\"control_list\":[{\"cid\":\"c1\",\"type\":\"textbox\",\"header\":\"Which room?\",\"required\":true}]},"
            + "\"thankyou_content\":{\"title\":\"Booked\",\"text\":\"We have your booking.\"}}";

    /**
     * Same shape with a second, optional date control, c2, so the form has two rows.
     */
    static final String DATED_FORM = "{\"cid\":\"7006\",\"type\":\"form\",\"title\":\"Visit\",\"description\":\"Plan a visit\","
            + "\"author\":\"Editor\",\"modify_date\":\"2026-12-06 09:00:00\",\"view\":\"0\",\"can_comment\":\"1\",\"can_recommend\":\"1\","
            + "\"form_content\":{\"control_list\":[{\"cid\":\"c1\",\"type\":\"textbox\",\"header\":\"Who visits?\",\"required\":true},"
            + "{\"cid\":\"c2\",\"type\":\"date\",\"header\":\"Which day?\"}]},"
            + "\"thankyou_content\":{\"title\":\"Planned\",\"text\":\"We have your visit.\"}}";

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the server with both forms added, in the order given.
        ContentScreens.startServerWith(FORM, DATED_FORM);
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    @Before
    public void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        OnServer.freshApp(context);
        // freshApp comes first, so each test signs in on a clean app.
        OnServer.signIn(context);
    }

    @Test
    public void aFilledFormIsSentAndThanked() {
        // Position 3 in News is the room-booking form, as the thank-you expected below shows;
        // tapInNews returns the intent that tap starts.
        Intent open = ContentScreens.tapInNews(3, FormBuilderPagesActivity.class);
        FormBuilderPagesActivity form = Robolectric.buildActivity(FormBuilderPagesActivity.class, open).setup().get();
        // Row 0 is built straight from the adapter, so the test does not depend on the list having
        // been laid out.
        View row = form.listView.getAdapter().getView(0, null, form.listView);
        editText(row.findViewById(R.id.listView)).setText("Blue room"); // the answer box the form puts under the question
        form.submitButton.performClick();
        // Submitting asks for confirmation first; only the positive button sends the answers.
        form.dialog.getPositiveButton().performClick();

        // The thank-you is shown by starting DialogThemeActivity, with its text in the description
        // extra.
        Intent shown = OnServer.awaitStart(form, DialogThemeActivity.class);
        assertEquals("We have your booking.", shown.getStringExtra("description"));
    }

    @Test
    public void aDateRowShownAfterAnAnswerLeavesThatAnswer() {
        // Position 4 is the form with the date row.
        Intent open = ContentScreens.tapInNews(4, FormBuilderPagesActivity.class);
        FormBuilderPagesActivity form = Robolectric.buildActivity(FormBuilderPagesActivity.class, open).setup().get();
        View row = form.listView.getAdapter().getView(0, null, form.listView);
        editText(row.findViewById(R.id.listView)).setText("Ann");
        // Building this view is the step under test; its return value is not needed.
        form.listView.getAdapter().getView(1, null, form.listView); // the date row, which shows today's date as its answer

        // Answers are kept in AppState's current form data, indexed like the rows, so index 0 must
        // still hold the typed name.
        assertEquals("Ann", AppState.getInstance().getCurrentData().getControl_list().get(0).getSubAns());
        // The date's exact value depends on the day the test runs, so only a non-empty answer is
        // checked.
        assertNotEquals("", AppState.getInstance().getCurrentData().getControl_list().get(1).getSubAns());
    }

    /**
     * Depth-first search for the first visible EditText: a hidden view and everything under it are
     * skipped, and null means none was found.
     */
    private static EditText editText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are searched in order, so an earlier visible EditText wins over a later
                // one.
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
