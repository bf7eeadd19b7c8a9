/*
 * Checks how MainActivity's back press steps from a screen to its parent. The parent is chosen by
 * the stored "active_fragment" name and, for some screens, a boolean flag, both kept through
 * UniversalPreferences. The first test opens screens by tapping and walks back one press at a
 * time, ending with the dashboard's double-back exit. The second writes each screen name straight
 * into the preferences, presses back and reads both the shown fragment and the stored name. It
 * then covers an empty name and an open drawer.
 */
package com.lanlatra.mindtester;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.fragment.DashBoardFragment;
import com.lanlatra.mindtester.fragment.QuizCategoryFragment;
import com.lanlatra.mindtester.fragment.ScoreCardFragment;
import com.lanlatra.mindtester.fragment.ScoreFragment;
import com.zookey.universalpreferences.UniversalPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BackNavigationTest extends MainScreensTestBase {

    @Test
    public void backWalksUpToDashboardWhereDoubleBackGoesHome() throws Exception {
        // The score card is opened from the drawer and the "your score" row from there, giving a
        // three-deep chain. Each press pops exactly one level: Score, then ScoreCard, then
        // QuizCategory, then Dashboard. So the score card's parent is the category list, not the
        // dashboard it came from.
        MainActivity main = dashboard(loggedInUser("Bea"));
        drawer(main, R.id.nav_scorecard);
        list(main, R.id.layout_yourscore).performClick();
        assertTrue(shownFragment(main) instanceof ScoreFragment);
        main.onBackPressed();
        assertTrue(shownFragment(main) instanceof ScoreCardFragment);
        main.onBackPressed();
        assertTrue(shownFragment(main) instanceof QuizCategoryFragment);
        main.onBackPressed();
        assertTrue(shownFragment(main) instanceof DashBoardFragment);

        // Drains any intent started earlier, so the checks below see only what the back presses
        // start.
        nextStarted(main);
        // On the dashboard a first press starts nothing. Only a second press inside the window
        // starts the home intent, ACTION_MAIN with CATEGORY_HOME.
        main.onBackPressed();
        assertNull(nextStarted(main));
        main.onBackPressed();
        Intent home = nextStarted(main);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Idling past the window makes the next press a first press again: nothing starts and the
        // dashboard stays.
        ShadowLooper.idleMainLooper(2001, TimeUnit.MILLISECONDS);   // the window closes
        main.onBackPressed();
        assertNull(nextStarted(main));
        assertTrue(shownFragment(main) instanceof DashBoardFragment);
    }

    @Test
    public void eachScreenHasItsParentAndFlagsPickBetweenTwo() throws Exception {
        MainActivity main = dashboard(loggedInUser("Ravi"));
        // For example, "Profile active_user_profile=false UserLeaderScore" stores ProfileFragment
        // and active_user_profile=false, then expects UserLeaderScoreFragment after one back
        // press.
        String[] cases = {   // screen, [flag=value,] parent ("Fragment" left off)
                "QuestionPaper DashBoard", "QuizCategory DashBoard", "KnowledgeBook DashBoard", "Setting DashBoard",
                "Help DashBoard", "QuestionsFragmentExit QuizCategory", "ScoreCard QuizCategory", "Result LeaderLevel",
                "WrongQuestion LeaderLevel", "ScoreLevel Score", "Score ScoreCard", "LeaderScore ScoreCard",
                "LeaderScoreLevel LeaderScore", "UserLeaderScore LeaderScoreLevel", "ContactUs Setting",
                "LeaderLevel back_isDashBoard=true DashBoard",
                "LeaderLevel back_isDashBoard=false QuizCategory",
                "ReadQuestionPaper back_isDashBoard=true DashBoard",
                "ReadQuestionPaper back_isDashBoard=false QuestionPaper",
                "ReadKnowledgeBook back_isDashBoard=true DashBoard",
                "ReadKnowledgeBook back_isDashBoard=false KnowledgeBook",
                "WebView back_isSetting=true Setting",
                "WebView back_isSetting=false DashBoard",
                "Profile active_user_profile=true DashBoard",
                "Profile active_user_profile=false UserLeaderScore",
                "EditProfile active_user_editprofile=true DashBoard",
                "EditProfile active_user_editprofile=false Profile"};
        for (String c : cases) {
            String[] w = c.split(" ");
            // A name ending in Exit is stored as it stands, since QuestionsFragmentExit already
            // holds "Fragment"; every other name gets the suffix appended.
            UniversalPreferences.getInstance().put("active_fragment", w[0].endsWith("Exit") ? w[0] : w[0] + "Fragment");
            // Only three-word cases carry a flag. Its value is stored as a real boolean parsed
            // from the text, not as a string.
            if (w.length == 3) {
                String[] flag = w[1].split("=");
                UniversalPreferences.getInstance().put(flag[0], Boolean.parseBoolean(flag[1]));
            }
            main.onBackPressed();
            String parent = w[w.length - 1] + "Fragment";
            // Both checks are needed: back must show the parent and also record it as the new
            // active_fragment, so the next press starts from there. The case text is the failure
            // message.
            assertEquals(c, parent, shownFragment(main).getClass().getSimpleName());
            assertEquals(parent, UniversalPreferences.getInstance().get("active_fragment", ""));
        }

        // A cleared or unknown screen name gets the default back: the last step is undone.
        UniversalPreferences.getInstance().put("active_fragment", "");
        // The loop left the profile screen showing; with the name cleared, this press must land on
        // the dashboard.
        main.onBackPressed();
        assertTrue(shownFragment(main) instanceof DashBoardFragment);

        // With the drawer open, back only closes it (the drawer starts settling shut).
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before the listener is added and
        // the listener hears only the state changes caused by the press.
        drawer.openDrawer(GravityCompat.START, false);
        // A one-element array lets the anonymous listener store a value the test can read; -1
        // means no change was reported.
        int[] state = {-1};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        main.onBackPressed();
        // SETTLING shows that the press began closing the drawer, and the unchanged dashboard
        // shows that it did not also navigate.
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        assertTrue(shownFragment(main) instanceof DashBoardFragment);
    }
}
