/*
 * Checks the dashboard's three lists: quiz categories, question papers and knowledge books. After
 * the user's language is switched to Hindi, the names must appear in Hindi. They are fetched while
 * the tables are empty, and read from the stored category table once it holds a row. The view-all
 * buttons must open the matching list screens. The second test checks that a dashboard left for
 * another screen leaves no scheduled work on the main looper and ignores a fetch failure that
 * arrives later.
 */
package com.lanlatra.mindtester;

import android.app.Activity;
import android.view.View;

import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.fragment.DashBoardFragment;
import com.lanlatra.mindtester.fragment.KnowledgeBookFragment;
import com.lanlatra.mindtester.fragment.QuestionPaperFragment;
import com.lanlatra.mindtester.fragment.QuizCategoryFragment;
import com.lanlatra.mindtester.fragment.ScoreCardFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends MainScreensTestBase {

    @Test
    public void carouselsFollowProfileLanguageAndViewAllOpensLists() throws Exception {
        JSONObject user = loggedInUser("Dina");
        String token = user.getString("UniqueToken");
        // The language is changed on the server and the refreshed profile is saved locally, so the
        // profile the dashboard reads says Hindi.
        post(new JSONObject().put("action", "updateUserLanguage").put("language", "Hindi").put("UniqueToken", token).toString());
        // The language rows come from the server's getUserLanguage reply and are inserted through
        // a bare Activity built only to construct the handler.
        new StoreUserData().saveUser(RuntimeEnvironment.getApplication(), ResponseHandler.setProfile(refresh(token)));
        // the languages, as the language screen stores them
        new ResponseHandler(Robolectric.buildActivity(Activity.class).create().get())
                .InsertUserLaguageTable(post("{\"action\":\"getUserLanguage\"}").getJSONArray("data"));

        MainActivity main = dashboard(user);   // empty tables: it fetches
        // These three names, in this order, show that the fetch ran and that the Hindi column was
        // picked.
        assertEquals(Arrays.asList("गणित", "विज्ञान", "सामान्य ज्ञान"), texts(list(main, R.id.rv_QuizCategory), R.id.txt_quizCategory_Name));
        assertPapersAndBooksShown(main);

        // A stored category table is used as it is: no fetch (no progress), the stored row shows.
        new ResponseHandler(main).InsertQuizCategoryTable(new JSONArray().put(new JSONObject().put("id", "9")
                .put("en_name", "Local").put("hi_name", "स्थानीय").put("gu_name", "L").put("tblName", "maths_quiz")));
        // Going to the paper list and back rebuilds the dashboard. It now reads the single stored
        // row, whose hi_name shows, and with no progress dialog up no fetch ran.
        list(main, R.id.QuestionPapers_viewall).performClick();
        assertTrue(shownFragment(main) instanceof QuestionPaperFragment);
        main.onBackPressed();
        assertTrue(shownFragment(main) instanceof DashBoardFragment);
        // The static dialog may be null if none was ever made; null and not-showing both pass.
        assertFalse(MyUtils.progressDialog != null && MyUtils.progressDialog.isShowing());
        assertEquals(Arrays.asList("स्थानीय"), texts(list(main, R.id.rv_QuizCategory), R.id.txt_quizCategory_Name));
        assertPapersAndBooksShown(main);

        list(main, R.id.KnowledgeBooks_viewall).performClick();
        assertTrue(shownFragment(main) instanceof KnowledgeBookFragment);
        main.onBackPressed();
        list(main, R.id.QuizCategory_viewall).performClick();
        assertTrue(shownFragment(main) instanceof QuizCategoryFragment);
    }

    /** A left dashboard stops scrolling its lists, and one left before its fetch fails changes nothing shown. */
    @Test
    public void leftDashboardStopsScrollingAndStaysQuiet() throws Exception {
        MainActivity main = dashboard(loggedInUser("Remy"));
        // fragmentJump is static, so it switches the running activity's screen without a reference
        // to the activity.
        MainActivity.fragmentJump(new ScoreCardFragment());
        // Five seconds of idling runs whatever the dashboard had queued; after that the main
        // looper must report no next task, meaning the scrolling ended with the screen.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
        new ResponseHandler(main).InsertQuizCategoryTable(new JSONArray());   // the categories are fetched
        leaveBeforeFailure(main, new DashBoardFragment());
    }

    /**
     * Both sections must be visible and each must hold its two Hindi names. Sets are compared, so
     * their order does not matter; only the category order is checked above.
     */
    private static void assertPapersAndBooksShown(MainActivity main) {
        assertEquals(View.VISIBLE, list(main, R.id.QuestionPapers_layout).getVisibility());
        assertEquals(View.VISIBLE, list(main, R.id.KnowledgeBooks_layout).getVisibility());
        assertEquals(new HashSet<>(Arrays.asList("गणित प्रश्न पत्र", "विज्ञान प्रश्न पत्र")),
                new HashSet<>(texts(list(main, R.id.rv_QuestionPapers), R.id.txt_item_Name)));
        assertEquals(new HashSet<>(Arrays.asList("गणित पुस्तक", "विज्ञान पुस्तक")),
                new HashSet<>(texts(list(main, R.id.rv_KnowledgeBooks), R.id.txt_item_Name)));
    }
}
