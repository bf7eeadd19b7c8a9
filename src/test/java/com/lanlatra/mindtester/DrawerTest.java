/*
 * Walks the navigation drawer's share, feedback, rate and logout items on a logged-in main screen
 * and reads the intent each one starts. Share and feedback are wrapped in a chooser, which
 * chosen() unwraps from EXTRA_INTENT after checking the action; rate starts a market link
 * directly. Logout goes through a confirmation dialog. It must then start the login screen, finish
 * main, leave the stored token null and reset the active_fragment preference to empty.
 */
package com.lanlatra.mindtester;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.lanlatra.mindtester.activity.LoginActivity;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.zookey.universalpreferences.UniversalPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DrawerTest extends AppTestBase {

    @Test
    public void drawerSharesSendsFeedbackRatesAndLogsOut() throws Exception {
        JSONObject user = loggedInUser("Dev");
        MainActivity main = startMain(user);
        NavigationView nav = main.findViewById(R.id.nav_view);

        // performIdentifierAction runs the item's handler as a tap would; 0 asks for no special
        // flags.
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = chosen(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.lanlatra.mindtester"));

        nav.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        Intent feedback = chosen(main);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("feedback@app-support.example", feedback.getData().getSchemeSpecificPart());
        // The feedback body must carry the phone number of the user record this test logged in
        // with.
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("Mobile : " + user.getString("phone")));

        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=com.lanlatra.mindtester", nextStarted(main).getDataString());

        nav.getMenu().performIdentifierAction(R.id.nav_Logout, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.alert_logoutTitle), ((TextView) confirm.findViewById(R.id.confirm_message)).getText().toString());
        confirm.findViewById(R.id.confirm_positiveBtn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue("main leaves the stack", main.isFinishing());
        // The stored profile can still be read, but its unique token must now be null.
        assertNull(new StoreUserData().getUsers(main).getUniqueToken());
        assertEquals("", UniversalPreferences.getInstance().get("active_fragment", ""));
    }

    /** The intent inside the chooser the app started. */
    private static Intent chosen(MainActivity main) {
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
