package com.lanlatra.mindtester;

import android.view.View;
import android.widget.TextView;

import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.fragment.DashBoardFragment;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainStartTest extends AppTestBase {

    @Test
    public void startUpChainShowsRewardAndFillsDrawerHeader() throws Exception {
        JSONObject user = loggedInUser("Asha");
        MainActivity main = startMain(user);
        TextView rewardText = main.findViewById(R.id.txt_reward_msg);
        assertTrue(rewardText.getText().toString().contains("10"));
        assertEquals(user.getString("username"), ((TextView) main.findViewById(R.id.profile_username)).getText().toString());
        assertEquals("60", ((TextView) main.findViewById(R.id.profile_points)).getText().toString());
        main.findViewById(R.id.btn_ok).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.reward_layout).getVisibility());
        assertTrue(shownFragment(main) instanceof DashBoardFragment);
    }
}
