/*
 * Checks both kinds of profile screen. The user's own profile is opened from the drawer header: it
 * shows the phone and address, and its toolbar action leads to the edit screen. Another user's
 * profile is reached from the leaderboard and hides the phone. The user-selection keys in
 * UniversalPreferences are what let the tests open the ranking and profile fragments directly,
 * without the screens before them.
 */
package com.lanlatra.mindtester;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.fragment.EditProfileFragment;
import com.lanlatra.mindtester.fragment.ProfileFragment;
import com.lanlatra.mindtester.fragment.UserLeaderScoreFragment;
import com.zookey.universalpreferences.UniversalPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTestBase {

    /**
     * The own profile shows the phone and the edit action. Another user's profile, opened from the
     * ranking, shows their address but hides their phone.
     */
    @Test
    public void ownProfileFromDrawerHeaderOpensEditAndOthersHideTheirPhone() throws Exception {
        JSONObject me = loggedInUser("Nisha");
        MainActivity main = startMain(me);
        main.findViewById(R.id.profile_layout).performClick();
        View own = shownFragment(main).getView();
        assertTrue(shownFragment(main) instanceof ProfileFragment);
        assertEquals(me.getString("phone"), text(own, R.id.profile_phone));
        assertEquals(View.VISIBLE, own.findViewById(R.id.profile_phone_layout).getVisibility());
        assertEquals("1 Main Road", text(own, R.id.profile_address));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Runs the work posted in the next 100 ms, so the toolbar menu is ready before the edit
        // action is triggered.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        assertTrue(shownFragment(main) instanceof EditProfileFragment);

        // Another user on the leaderboard of the level the score card led to.
        JSONObject other = newUser("Tara");
        // Gives the other user a known address, which later signals that their profile has loaded.
        post(new JSONObject().put("action", "updateUserData").put("gender", "Female").put("date_of_birth", "09-Jan-2000")
                .put("language", "English").put("address", "7 Hill Street").put("UniqueToken", other.getString("UniqueToken")).toString());
        // The high score is meant to place this user first, so that row 0 is theirs; the next
        // assertion checks that.
        post(new JSONObject().put("action", "updateScoreData").put("tblName", "science_quiz").put("language", "English")
                .put("category", "E").put("score", "999").put("UniqueToken", other.getString("UniqueToken")).toString());
        UniversalPreferences.getInstance().put("tblName", "science_quiz");
        UniversalPreferences.getInstance().put("levelName", "E");
        MainActivity.fragmentJump(new UserLeaderScoreFragment());
        RecyclerView board = shownFragment(main).getView().findViewById(R.id.rv_UserLeaderScore);
        // Waits for attached children, not just adapter items, because getChildAt(0) is read next.
        waitFor(() -> board.getChildCount() > 0);
        View first = board.getChildAt(0);
        assertEquals(other.getString("username"), text(first, R.id.scorelevel_userName));
        first.findViewById(R.id.scorelevel_layout).performClick();

        View theirs = shownFragment(main).getView();
        // The address arrives by request, so its appearance is the sign that the other user's data
        // has replaced the first fill.
        waitFor(() -> text(theirs, R.id.profile_address).equals("7 Hill Street"));
        assertEquals(other.getString("username"), text(theirs, R.id.profile_userName));
        assertEquals(View.GONE, theirs.findViewById(R.id.profile_phone_layout).getVisibility());
    }

    /** Another user's profile, left before its request fails, changes nothing shown since. */
    @Test
    public void otherProfileLeftBeforeFailureStaysQuiet() throws Exception {
        MainActivity main = startMain(loggedInUser("Ivo"));
        // These keys mark the next ProfileFragment as someone else's profile, for the user whose
        // token is given.
        UniversalPreferences.getInstance().put("active_user_profile", false);
        UniversalPreferences.getInstance().put("active_user_UniqueToken", newUser("Jo").getString("UniqueToken"));
        leaveBeforeFailure(main, new ProfileFragment());
    }

    /**
     * Casts to TextView; a missing id throws a NullPointerException here.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
