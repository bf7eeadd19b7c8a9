/*
 * Walks the app's launch screens one activity at a time with Robolectric. Each activity reads the
 * Intent that the previous one started, and the next activity is built from it. On a first launch,
 * the language chooser fills from the server, a tap stores the choice in PrefManager, and its
 * button opens the welcome screen. The second test stores preferences and a one-row language table
 * before the chooser is created, so the chooser has nothing to show and moves straight on.
 */
package com.lanlatra.mindtester;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanlatra.mindtester.activity.ChangeLaguageActivity;
import com.lanlatra.mindtester.activity.SplashActivity;
import com.lanlatra.mindtester.activity.WelcomeActivity;
import com.lanlatra.mindtester.common.PrefManager;
import com.lanlatra.mindtester.connection.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestBase {

    /** Splash, the server's languages listed, a tap stores the choice, the button goes on to the welcome screen. */
    @Test
    public void splashListsServerLanguagesAndStoresTheTappedOne() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the tasks the splash posted up to 1.5 s ahead on the main looper, so its delayed
        // start has happened before nextStarted reads it.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = nextStarted(splash);
        assertEquals(ChangeLaguageActivity.class.getName(), next.getComponent().getClassName());

        // Passing the splash's Intent gives the chooser the same extras it would get on a device.
        ChangeLaguageActivity lang = Robolectric.buildActivity(ChangeLaguageActivity.class, next).setup().get();
        final RecyclerView list = lang.findViewById(R.id.rv_ChangeLanguage);
        // Both counts are needed: the adapter can report three items before the rows are attached,
        // and getChildAt(1) needs an attached row.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        TextView hindi = list.getChildAt(1).findViewById(R.id.txt_userLaguage);
        assertEquals("Hindi", hindi.getText().toString());

        hindi.performClick();
        // A fresh PrefManager on the application context reads the stored preference, not state
        // held by the activity.
        assertEquals("Hindi", new PrefManager(RuntimeEnvironment.getApplication()).getUserLaguage());

        lang.findViewById(R.id.btn_ChangeLanguage).performClick();
        assertEquals(WelcomeActivity.class.getName(), nextStarted(lang).getComponent().getClassName());
    }

    /** A later launch with one stored language has nothing to pick: the welcome screen opens once. */
    @Test
    public void laterLaunchWithOneLanguageOpensWelcomeOnce() throws Exception {
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        // The ResponseHandler only needs some Activity as its context; a plain one is enough to
        // write the single English row into the language table.
        new ResponseHandler(Robolectric.buildActivity(Activity.class).create().get())
                .InsertUserLaguageTable(new JSONArray().put(new JSONObject().put("id", "1").put("name", "English")));
        // Only create() runs, because the chooser decides in onCreate to move on.
        ChangeLaguageActivity lang = Robolectric.buildActivity(ChangeLaguageActivity.class).create().get();
        assertEquals(WelcomeActivity.class.getName(), nextStarted(lang).getComponent().getClassName());
        // A second read returning null proves the welcome screen was started just once.
        assertNull(nextStarted(lang));
        assertTrue(lang.isFinishing());
    }
}
