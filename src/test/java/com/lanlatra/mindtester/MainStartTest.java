/*
 * Checks how MainActivity starts. For a stored user it shows the reward and fills the drawer
 * header. It registers on the application's observable only while alive. It asks for a forced
 * update when the server reports a newer version. The update test runs a second QuizMasterServer
 * from a copied data file and points the static ApiUrl.strHostName at it. It restores the old host
 * in finally, so later tests reach the usual backend even when this one fails.
 */
package com.lanlatra.mindtester;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.fragment.DashBoardFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import backend.QuizMasterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainStartTest extends AppTestBase {

    /**
     * Starting Main for a stored user shows a reward message naming 10 and a drawer header with
     * the user's name and points. OK hides the reward and leaves the dashboard shown.
     */
    @Test
    public void startUpChainShowsRewardAndFillsDrawerHeader() throws Exception {
        JSONObject user = loggedInUser("Asha");
        MainActivity main = startMain(user);
        TextView rewardText = main.findViewById(R.id.txt_reward_msg);
        // The check uses contains, so any sentence around the 10 passes.
        assertTrue(rewardText.getText().toString().contains("10"));
        assertEquals(user.getString("username"), ((TextView) main.findViewById(R.id.profile_username)).getText().toString());
        assertEquals("60", ((TextView) main.findViewById(R.id.profile_points)).getText().toString());
        main.findViewById(R.id.btn_ok).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.reward_layout).getVisibility());
        assertTrue(shownFragment(main) instanceof DashBoardFragment);
    }

    /** A closed Main no longer hears of profile and language changes. */
    @Test
    public void closedMainStopsListening() throws Exception {
        loggedInUser("Omar");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The observable belongs to the application and outlives the activity. Exactly one
        // observer after setup means Main registered once; zero after destroy means it
        // unregistered.
        assertEquals(1, MindtesterApplication.getInstance().getObserver().countObservers());
        controller.pause().stop().destroy();
        assertEquals(0, MindtesterApplication.getInstance().getObserver().countObservers());
    }

    /**
     * A forced update shows a prompt without a dismiss button, and confirming it opens the store
     * page for this package.
     */
    @Test
    public void newerServerVersionAsksForAnUpdate() throws Exception {
        // A second backend whose data names version 2.1 and a forced update; the app is pointed at it.
        Path dir = Files.createTempDirectory("quizmaster");
        // The path is relative to the working directory, so the test must run from the module root
        // where stubs/ lives.
        JSONObject data = new JSONObject(Files.readString(Paths.get("stubs/backend/data/quizmaster.json")));
        Files.writeString(dir.resolve("quizmaster.json"), data.put("versionName", "2.1").put("forceUpdate", true).toString());
        QuizMasterServer newer = new QuizMasterServer(dir);
        // Port 0 lets the system choose a free port; baseUrl reports the one actually bound.
        newer.start("127.0.0.1", 0);
        // Keeps the shared static host so that finally can put it back.
        String usual = ApiUrl.strHostName;
        try {
            ApiUrl.strHostName = newer.baseUrl() + "QuizMaster.php";
            // nanoTime makes the address unique, so the signup is not refused as already existing.
            String email = "upd" + System.nanoTime() + "@example.com";
            // The user is created by raw HTTP against the newer server, bypassing the app's
            // screens.
            postTo(newer, new JSONObject().put("action", "getUserSignUp").put("first_name", "Uma").put("last_name", "Tester")
                    .put("username", "uma").put("email", email).put("phone", "9876500000").put("password", "secret1"));
            JSONObject user = postTo(newer, new JSONObject().put("action", "getUserLogin").put("email", email)
                    .put("password", "secret1")).getJSONArray("data").getJSONObject(0);
            // The profile fields are added to the login JSON before setProfile turns it into the
            // stored ProfileObject.
            user.put("gender", "Female").put("date_of_birth", "01-Feb-1990").put("language", "English").put("address", "2 Bay Road");
            new StoreUserData().saveUser(RuntimeEnvironment.getApplication(), ResponseHandler.setProfile(user));

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            // The spaces around 2.1 require the version to appear as a separate word in the
            // message.
            assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains(" 2.1 "));
            // A GONE negative button means the prompt offers no way to skip the update.
            assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs what the click posted, so the store Intent has been started before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = nextStarted(main);
            assertEquals("market://details?id=com.lanlatra.mindtester", store.getDataString());
        } finally {
            ApiUrl.strHostName = usual;
            newer.stop();
        }
    }

    /**
     * Sends the JSON body as a POST, since setDoOutput switches the method, and parses the whole
     * UTF-8 reply. An error status surfaces as an IOException from getInputStream.
     */
    private static JSONObject postTo(QuizMasterServer server, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "QuizMaster.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
