/*
 * Drives the scorecard leaderboard against the test backend. Scores are seeded with post, and the
 * server's own ranking is fetched as the expected order. The test then walks the drawer, category
 * and level screens through the MainScreensTestBase helpers. It checks row order, the frame and
 * fill colours, and the profile reached from another user's row. The second test opens the level
 * and ranking fragments directly, after putting their table and level into UniversalPreferences,
 * then checks re-entry from the back stack and leaving before a request fails.
 */
package com.lanlatra.mindtester;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.fragment.LeaderScoreFragment;
import com.lanlatra.mindtester.fragment.LeaderScoreLevelFragment;
import com.lanlatra.mindtester.fragment.ProfileFragment;
import com.lanlatra.mindtester.fragment.UserLeaderScoreFragment;
import com.zookey.universalpreferences.UniversalPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LeaderboardTest extends MainScreensTestBase {

    /**
     * Seeds the Expert level "E" of science_quiz with Bo 28, Cy 25, Lena 20 and Di 5. The ranking
     * should therefore read Bo, Cy, Lena, Di among whatever rows the server returns.
     */
    @Test
    public void levelBoardRanksUsersAndOpensAnotherUsersProfile() throws Exception {
        JSONObject me = loggedInUser("Lena");
        JSONObject best = newUser("Bo"), second = newUser("Cy"), last = newUser("Di");
        // These scores line up by index with the users array below.
        int[] scores = {20, 28, 25, 5};
        JSONObject[] users = {me, best, second, last};
        for (int i = 0; i < users.length; i++) {
            post(new JSONObject().put("action", "updateScoreData").put("tblName", "science_quiz").put("language", "English")
                    .put("category", "E").put("score", scores[i]).put("UniqueToken", users[i].getString("UniqueToken")).toString());
        }
        // The expected order comes from the server, so the list must match the server's ranking
        // row for row rather than a sort repeated here.
        JSONArray board = post("{\"action\":\"getUserScoreData\",\"tblName\":\"science_quiz\",\"category\":\"E\",\"language\":\"English\"}")
                .getJSONArray("data");

        MainActivity main = dashboard(me);
        drawer(main, R.id.nav_scorecard);
        list(main, R.id.layout_leaderboard).performClick();
        // With View.NO_ID, findViewById returns null, so tap clicks the row itself.
        tap(list(main, R.id.rv_LeaderScore), R.id.txt_quizCategory_Name, "Science", View.NO_ID);
        RecyclerView levels = list(main, R.id.rv_LeaderScoreLevel);
        waitFor(() -> count(levels) == 3);
        tap(levels, R.id.txt_leaderLevel_Name, "Expert", View.NO_ID);
        RecyclerView ranked = list(main, R.id.rv_UserLeaderScore);
        // Waiting for the full board length makes sure every ranked row is bound before the texts
        // are read.
        waitFor(() -> count(ranked) == board.length());

        List<String> expected = new ArrayList<>();
        for (int i = 0; i < board.length(); i++) {
            expected.add(board.getJSONObject(i).getString("username"));
        }
        List<String> shown = texts(ranked, R.id.scorelevel_userName);
        assertEquals(expected, shown);
        // mine is the logged-in user's row index, used again below for the highlight check.
        int mine = shown.indexOf(me.getString("username"));
        assertTrue(shown.indexOf(best.getString("username")) < shown.indexOf(second.getString("username")));
        assertTrue(shown.indexOf(second.getString("username")) < mine);
        // A score of 5 is shown as "05", so single digits are padded to two.
        assertEquals("05", texts(ranked, R.id.scorelevel_score).get(shown.indexOf(last.getString("username"))));

        // The first three rows each have their own frame colour; every later row uses the white
        // resource. Math.min(i, 3) clamps the index, so row 5 reads frames[3].
        int[] frames = {0xFFFFD700, 0xFFC0C0C0, 0xFFCD7F32, ContextCompat.getColor(main, R.color.white)};
        List<View> rows = rows(ranked);
        for (int i = 0; i < rows.size(); i++) {
            // Each row background must be a ColorDrawable, or the cast throws.
            assertEquals(frames[Math.min(i, 3)], ((ColorDrawable) rows.get(i).getBackground()).getColor());
            int fill = ((ColorDrawable) rows.get(i).findViewById(R.id.scorelevel_layout).getBackground()).getColor();
            // The inner layout is filled with the accent colour only on the logged-in user's row.
            assertEquals(ContextCompat.getColor(main, i == mine ? R.color.colorAccent : R.color.white), fill);
        }

        // Clicks the scorelevel_layout inside Bo's row rather than the row itself, because that
        // inner view opens the profile.
        tap(ranked, R.id.scorelevel_userName, best.getString("username"), R.id.scorelevel_layout);
        assertTrue(shownFragment(main) instanceof ProfileFragment);
        TextView name = list(main, R.id.profile_userName);
        // The name arrives by request, so the test waits for it instead of reading it at once.
        waitFor(() -> name.getText().toString().equals(best.getString("username")));
        assertEquals(View.GONE, list(main, R.id.profile_phone_layout).getVisibility());
    }

    /** The levels and the ranking, found again on the back stack, show each row once; screens left before their request fails stay quiet. */
    @Test
    public void leaderboardScreensShowRowsOnceAndStayQuietWhenLeft() throws Exception {
        JSONObject me = loggedInUser("Ada");
        post(new JSONObject().put("action", "updateScoreData").put("tblName", "science_quiz").put("language", "English")
                .put("category", "E").put("score", 12).put("UniqueToken", me.getString("UniqueToken")).toString());
        MainActivity main = dashboard(me);
        // These keys stand in for the category and level taps, because the fragments below are
        // opened directly with fragmentJump.
        UniversalPreferences.getInstance().put("tblName", "science_quiz");
        UniversalPreferences.getInstance().put("levelName", "E");
        // Leaving and returning refetches the rows. An adapter that appended the refetched rows
        // would hold double the count and fail here.
        assertSameRowsWhenReturnedTo(main, new LeaderScoreLevelFragment(), R.id.rv_LeaderScoreLevel);
        assertSameRowsWhenReturnedTo(main, new UserLeaderScoreFragment(), R.id.rv_UserLeaderScore);

        new ResponseHandler(main).InsertQuizCategoryTable(new JSONArray());   // the categories are fetched
        leaveBeforeFailure(main, new LeaderScoreFragment());
        leaveBeforeFailure(main, new LeaderScoreLevelFragment());
        leaveBeforeFailure(main, new UserLeaderScoreFragment());
    }
}
