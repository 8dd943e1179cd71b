/*
 * Adds a one-question survey and a two-question quiz to the stub server's News, then answers each
 * through QuizPagesActivity. Options are found by walking the view tree for a RadioButton with the
 * option's text, and the Next button moves through the questions. The confirm dialog's positive
 * button sends the answers. The outcome is read from the DialogThemeActivity the screen starts: a
 * done message for the survey, and the score for the quiz.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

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

/** A survey and a quiz in the News list: tapped, answered and sent, the app says the survey is done and shows the quiz's score. */
@RunWith(RobolectricTestRunner.class)
public class QuizPagesActivityTest {

    static final String SURVEY = "{\"cid\":\"7004\",\"type\":\"s\",\"title\":\"Canteen survey\",\"description\":\"One question\","
            + "\"author\":\"Editor\",\"modify_date\":\"2026-12-04 09:00:00\",\"view\":\"0\",\"can_comment\":\"1\",\"can_recommend\":\"1\","
            + "\"survey_data\":{\"survey_mode\":\"n\",\"question\":[{\"question_text\":\"How was lunch?\",\"question_type\":\"MCQ\","
            + "\"option\":[\"Good\",\"Not good\"],\"question_display_index\":1}]}}";

    /**
     * Quiz 7005 has two questions. Correct options appear only here, in correct_option, and
     * attempt_count allows three tries.
     */
    static final String QUIZ = "{\"cid\":\"7005\",\"type\":\"q\",\"title\":\"Safety quiz\",\"description\":\"Two questions\","
            + "\"author\":\"Editor\",\"modify_date\":\"2026-12-05 09:00:00\",\"view\":\"0\",\"can_comment\":\"1\",\"can_recommend\":\"1\","
            + "\"quiz_data\":{\"quiz_mode\":\"n\",\"question_mode\":\"n\",\"attempt_count\":\"3\",\"question\":["
            + "{\"question_text\":\"Where is the fire exit?\",\"question_type\":\"MCQ\",\"option\":[\"By the lifts\",\"On the roof\"],"
            + "\"correct_option\":[\"By the lifts\"],\"question_display_index\":1},"
            + "{\"question_text\":\"Who calls the fire brigade?\",\"question_type\":\"MCQ\",\"option\":[\"The warden\",\"Nobody\"],"
            + "\"correct_option\":[\"The warden\"],\"question_display_index\":2}]}}";

    @BeforeClass
    public static void startServer() throws Exception {
        // The survey and the quiz are passed in that order and are then tapped at rows 3 and 4 of
        // News.
        ContentScreens.startServerWith(SURVEY, QUIZ);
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
    public void anAnsweredSurveyIsSentAndTheAppSaysItIsDone() {
        Intent open = ContentScreens.tapInNews(3, QuizPagesActivity.class);
        QuizPagesActivity survey = Robolectric.buildActivity(QuizPagesActivity.class, open).setup().get();
        // The pages are built asynchronously, so the test waits until the "Good" option exists in
        // the pager.
        OnServer.idleUntil("the question", 5000, () -> radio(survey.quizViewPager, "Good") != null);

        radio(survey.quizViewPager, "Good").performClick();
        survey.nextButton.performClick();
        // Next on the last question opens a confirm dialog, and the answers are sent only when it
        // is accepted.
        survey.confirmDialog.getPositiveButton().performClick();

        Intent shown = OnServer.awaitStart(survey, DialogThemeActivity.class);
        assertEquals(survey.getString(R.string.survey_completed), shown.getStringExtra("description"));
    }

    @Test
    public void aSentQuizShowsTheScoreTheServerGaveIt() {
        Intent open = ContentScreens.tapInNews(4, QuizPagesActivity.class);
        QuizPagesActivity quiz = Robolectric.buildActivity(QuizPagesActivity.class, open).setup().get();
        OnServer.idleUntil("the questions", 5000, () -> radio(quiz.quizViewPager, "By the lifts") != null);

        radio(quiz.quizViewPager, "By the lifts").performClick();
        quiz.nextButton.performClick();
        // The second question's options appear only after Next, so the test waits for them before
        // answering.
        OnServer.idleUntil("the second question", 5000, () -> radio(quiz.quizViewPager, "Nobody") != null);
        radio(quiz.quizViewPager, "Nobody").performClick();
        quiz.nextButton.performClick();
        quiz.confirmDialog.getPositiveButton().performClick();

        Intent shown = OnServer.awaitStart(quiz, DialogThemeActivity.class);
        // "By the lifts" is correct and "Nobody" is not ("The warden" is), which gives the
        // expected score of 1 out of 2.
        assertEquals("You scored 1 out of 2.", shown.getStringExtra("description"));
    }

    /**
     * Depth-first search through the view tree. It returns the first RadioButton whose text equals
     * the given text exactly, or null when there is none.
     */
    private static RadioButton radio(View view, String text) {
        if (view instanceof RadioButton && ((RadioButton) view).getText().toString().equals(text)) {
            return (RadioButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioButton found = radio(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
