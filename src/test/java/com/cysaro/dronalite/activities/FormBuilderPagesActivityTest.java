package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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

/** A form in the News list: tapped, filled in and sent, the app shows the form's thank-you. */
@RunWith(RobolectricTestRunner.class)
public class FormBuilderPagesActivityTest {

    static final String FORM = "{\"cid\":\"7005\",\"type\":\"form\",\"title\":\"Room booking\",\"description\":\"Book a room\","
            + "\"author\":\"Editor\",\"modify_date\":\"2026-12-05 09:00:00\",\"view\":\"0\",\"can_comment\":\"1\",\"can_recommend\":\"1\","
            + "\"form_content\":{\"control_list\":[{\"cid\":\"c1\",\"type\":\"textbox\",\"header\":\"Which room?\",\"required\":true}]},"
            + "\"thankyou_content\":{\"title\":\"Booked\",\"text\":\"We have your booking.\"}}";

    @BeforeClass
    public static void startServer() throws Exception {
        ContentScreens.startServerWith(FORM);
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
    public void aFilledFormIsSentAndThanked() {
        Intent open = ContentScreens.tapInNews(3, FormBuilderPagesActivity.class);
        FormBuilderPagesActivity form = Robolectric.buildActivity(FormBuilderPagesActivity.class, open).setup().get();
        View row = form.listView.getAdapter().getView(0, null, form.listView);
        editText(row.findViewById(R.id.listView)).setText("Blue room"); // the answer box the form puts under the question
        form.submitButton.performClick();
        form.dialog.getPositiveButton().performClick();

        Intent shown = OnServer.awaitStart(form, DialogThemeActivity.class);
        assertEquals("We have your booking.", shown.getStringExtra("description"));
    }

    private static EditText editText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
