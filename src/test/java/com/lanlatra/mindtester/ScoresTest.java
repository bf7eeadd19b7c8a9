package com.lanlatra.mindtester;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.fragment.ScoreCardFragment;
import com.lanlatra.mindtester.fragment.ScoreFragment;
import com.lanlatra.mindtester.fragment.ScoreLevelFragment;
import com.zookey.universalpreferences.UniversalPreferences;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScoresTest extends MainScreensTestBase {

    @Test
    public void yourScoreShowsEachLevelOfTheChosenCategory() throws Exception {
        JSONObject user = loggedInUser("Sami");
        for (String[] s : new String[][]{{"B", "25"}, {"I", "7"}}) {
            post(new JSONObject().put("action", "updateScoreData").put("tblName", "maths_quiz").put("language", "English")
                    .put("category", s[0]).put("score", s[1]).put("UniqueToken", user.getString("UniqueToken")).toString());
        }
        MainActivity main = dashboard(user);
        drawer(main, R.id.nav_scorecard);
        assertTrue(shownFragment(main) instanceof ScoreCardFragment);
        list(main, R.id.layout_yourscore).performClick();
        assertTrue(shownFragment(main) instanceof ScoreFragment);
        tap(list(main, R.id.rv_Score), R.id.txt_quizCategory_Name, "Mathematics", View.NO_ID);
        RecyclerView levels = list(main, R.id.rv_ScoreLevel);
        waitFor(() -> count(levels) == 3);
        assertEquals(Arrays.asList("Beginner", "Intermediate", "Expert"), texts(levels, R.id.txt_scoreLevel_Name));
        // Scores are zero-padded to two digits: 7 shows as 07, and Expert, never scored, shows 00.
        assertEquals(Arrays.asList("25", "07", "00"), texts(levels, R.id.txt_scoreLevel_Score));
    }

    /** The levels' scores, left before their request fails, change nothing shown since. */
    @Test
    public void scoreLevelsLeftBeforeFailureStayQuiet() throws Exception {
        MainActivity main = dashboard(loggedInUser("Theo"));
        UniversalPreferences.getInstance().put("tblName", "maths_quiz");
        leaveBeforeFailure(main, new ScoreLevelFragment());
    }
}
