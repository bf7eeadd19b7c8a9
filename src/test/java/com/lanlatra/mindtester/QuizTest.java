/*
 * Plays the maths quiz through the main screens: category list, level list, then thirty questions.
 * Each is answered right or wrong by computing the sum in its text, and the test then checks the
 * result, the saved level score and the wrong-answer list. Other tests cover a level with a number
 * of stored questions other than thirty, the back confirmation and the thirty-minute timer, rows
 * shown once on return, and screens left before a failure or timeout. Screens are opened either by
 * taps or directly with fragmentJump, after tblName and levelName are put in UniversalPreferences.
 */
package com.lanlatra.mindtester;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.fragment.LeaderLevelFragment;
import com.lanlatra.mindtester.fragment.QuestionsFragment;
import com.lanlatra.mindtester.fragment.QuizCategoryFragment;
import com.lanlatra.mindtester.fragment.ResultFragment;
import com.lanlatra.mindtester.fragment.ScoreCardFragment;
import com.lanlatra.mindtester.fragment.WrongQuestionFragment;
import com.zookey.universalpreferences.UniversalPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuizTest extends MainScreensTestBase {

    @Test
    public void quizAsksThirtyQuestionsScoresAndListsWrongAnswers() throws Exception {
        JSONObject user = loggedInUser("Quinn");
        MainActivity main = dashboard(user);
        list(main, R.id.QuizCategory_viewall).performClick();
        tap(list(main, R.id.rv_QuizCategory), R.id.txt_quizCategory_Name, "Mathematics", View.NO_ID);
        RecyclerView levels = list(main, R.id.rv_LeaderLevel);
        waitFor(() -> count(levels) == 3);
        tap(levels, R.id.txt_leaderLevel_Name, "Beginner", View.NO_ID);
        TextView question = list(main, R.id.txt_questions), time = list(main, R.id.txt_questions_time);
        waitFor(() -> question.length() > 0);
        // The timer starts at 30:00 and may have ticked for up to ten seconds before it is read,
        // so 29:50 to 29:59 are accepted too.
        assertTrue(time.getText().toString(), time.getText().toString().matches("30:00|29:5\\d"));

        // Collecting the question texts in a set proves none of the thirty repeats.
        Set<String> asked = new HashSet<>();
        String firstWrong = null;
        for (int k = 1; k <= 30; k++) {   // 20 right, then 10 wrong
            assertTrue("question " + k, shownFragment(main) instanceof QuestionsFragment);
            assertEquals(String.format("%02d/30", k), ((TextView) list(main, R.id.txt_questions_no)).getText().toString());
            String q = question.getText().toString();
            asked.add(q);
            String chosen = answer(main, k <= 20);
            // Keeps the first wrong answer, at question 21, joined with | in the same form as the
            // wrong-list row read below; sum supplies its correct answer.
            firstWrong = k == 21 ? "Question: " + q + "|Your answer: " + chosen + "|Correct answer: " + sum(q) : firstWrong;
        }
        assertEquals(30, asked.size());
        assertTrue(shownFragment(main) instanceof ResultFragment);
        String result = ((TextView) list(main, R.id.txtCorrectAns)).getText().toString();
        assertTrue(result, result.contains("Correct answers: 20") && result.contains("Wrong answers: 10"));
        // 20 of 30 right is 66.667 % when shown to three decimals.
        assertEquals("66.667 %", ((TextView) list(main, R.id.tvPerc)).getText().toString());
        JSONObject scores = new JSONObject().put("action", "getScoreLevel").put("tblName", "maths_quiz")
                .put("language", "English").put("UniqueToken", user.getString("UniqueToken"));
        // The score is saved asynchronously, so the server's level row is polled until its B entry
        // reads 20, the right answers given.
        waitFor(() -> post(scores.toString()).getJSONArray("data").getJSONObject(0).getString("B").equals("20"));

        list(main, R.id.btnWrongQstns).performClick();
        ListView wrong = list(main, R.id.listView1);
        assertEquals(10, wrong.getAdapter().getCount());
        // Builds the first row straight from the adapter, so it need not be laid out on screen.
        View row = wrong.getAdapter().getView(0, null, wrong);
        assertEquals(firstWrong, text(row, R.id.txt_question) + "|" + text(row, R.id.txt_questions_SelectedAns)
                + "|" + text(row, R.id.txt_questions_ActualAns));
    }

    @Test
    public void otherThanThirtyStoredShowsDataNotFoundAndBackGoesToLevels() throws Exception {
        MainActivity main = dashboard(loggedInUser("Ines"));
        startQuiz("I");   // 12 questions on the server for this level
        // This level holds other than thirty questions, so an alert appears instead of a question
        // and the question text stays empty.
        waitFor(() -> "Data not found.".equals(alertMessage()));
        assertEquals("", text(shownFragment(main).getView(), R.id.txt_questions));
        // Confirming the alert pops back to the levels screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shownFragment(main) instanceof LeaderLevelFragment);
    }

    @Test
    public void runningQuizAsksBeforeLeavingAndEndsWhenTimeRunsOut() throws Exception {
        MainActivity main = dashboard(loggedInUser("Tara"));
        startQuiz("B");
        TextView question = list(main, R.id.txt_questions);
        waitFor(() -> question.length() > 0);
        main.onBackPressed();
        // Back during a running quiz shows a confirm dialog; its negative button keeps the quiz
        // open.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shownFragment(main) instanceof QuestionsFragment);

        answer(main, true);
        answer(main, true);
        answer(main, false);
        // Advancing the clock thirty minutes runs out the timer, which ends the quiz with the two
        // right and one wrong answers given so far.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        assertTrue(shownFragment(main) instanceof ResultFragment);
        // The trailing newline keeps a count such as 20 from matching.
        assertTrue(text(shownFragment(main).getView(), R.id.txtCorrectAns).contains("Correct answers: 2\n"));
        list(main, R.id.btnWrongQstns).performClick();
        assertEquals(1, ((ListView) list(main, R.id.listView1)).getAdapter().getCount());
    }

    /** The levels and the wrong answers, found again on the back stack, show each row once. */
    @Test
    public void levelsAndWrongAnswersShowOnceWhenReturnedTo() throws Exception {
        MainActivity main = dashboard(loggedInUser("Ola"));
        // The level list is loaded for the table named here.
        UniversalPreferences.getInstance().put("tblName", "maths_quiz");
        assertSameRowsWhenReturnedTo(main, new LeaderLevelFragment(), R.id.rv_LeaderLevel);

        // The handed-on arguments carry one wrong question, so exactly one row is expected both
        // before and after leaving and returning.
        MainActivity.fragmentJump(handedOn(new WrongQuestionFragment(), 29));
        assertEquals(1, ((ListView) list(main, R.id.listView1)).getAdapter().getCount());
        leaveAndReturn(main);
        assertEquals(1, ((ListView) list(main, R.id.listView1)).getAdapter().getCount());
    }

    /** Quiz screens left before their request fails, or before the time is up, change nothing shown since. */
    @Test
    public void leftQuizScreensStayQuietAndStopTheirTimers() throws Exception {
        MainActivity main = dashboard(loggedInUser("Uma"));
        new ResponseHandler(main).InsertQuizCategoryTable(new JSONArray());   // the categories are fetched
        leaveBeforeFailure(main, new QuizCategoryFragment());
        UniversalPreferences.getInstance().put("tblName", "maths_quiz");
        leaveBeforeFailure(main, new LeaderLevelFragment());
        leaveBeforeFailure(main, handedOn(new ResultFragment(), 29));

        startQuiz("B");
        TextView question = list(main, R.id.txt_questions);
        waitFor(() -> question.length() > 0);
        // Jumping away mid-quiz must stop its countdown: after 31 minutes the score card is still
        // shown and nothing is queued on the main looper.
        MainActivity.fragmentJump(new ScoreCardFragment());
        ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
        assertTrue(shownFragment(main) instanceof ScoreCardFragment);
        assertEquals("no timer of a left screen runs on", Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    /** The screen with what the quiz hands on: the score and one wrong answer. */
    private static Fragment handedOn(Fragment screen, int score) {
        // The three lists are parallel, one entry each: the question, the chosen answer and the
        // correct one.
        Bundle args = new Bundle();
        args.putInt("score", score);
        args.putStringArrayList("wrongQuestions", new ArrayList<>(Collections.singletonList("What is 1 + 1?")));
        args.putStringArrayList("selectedAnswer", new ArrayList<>(Collections.singletonList("3")));
        args.putStringArrayList("actualAnswer", new ArrayList<>(Collections.singletonList("2")));
        screen.setArguments(args);
        return screen;
    }

    /**
     * Sets the table and the level code, then shows the questions screen directly, skipping the
     * category and level lists.
     */
    private static void startQuiz(String level) {
        UniversalPreferences.getInstance().put("tblName", "maths_quiz");
        UniversalPreferences.getInstance().put("levelName", level);
        MainActivity.fragmentJump(new QuestionsFragment());
    }

    /** Picks the right option (or a wrong one), submits, and returns the chosen text. */
    private static String answer(MainActivity main, boolean right) {
        String q = text(shownFragment(main).getView(), R.id.txt_questions);
        RadioGroup options = list(main, R.id.rg_questions);
        // Walks the options in order and clicks the first whose text equals the computed sum (or
        // differs from it, for a wrong answer); if none fits, the test fails with the question.
        for (int i = 0; i < options.getChildCount(); i++) {
            RadioButton option = (RadioButton) options.getChildAt(i);
            String chosen = option.getText().toString();
            if (chosen.equals(sum(q)) == right) {
                option.performClick();
                View submit = list(main, R.id.btn_questions_submit);
                // Submit must be enabled once an option is checked.
                assertTrue(submit.isEnabled());
                submit.performClick();
                shownFragment(main);
                return chosen;
            }
        }
        throw new AssertionError(q);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The server's maths questions read "What is A + B?". */
    private static String sum(String question) {
        // For example, What is 7 + 5? yields 12; a question in any other form fails the test.
        Matcher m = Pattern.compile("What is (\\d+) \\+ (\\d+)\\?").matcher(question);
        assertTrue(question, m.matches());
        return String.valueOf(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)));
    }
}
