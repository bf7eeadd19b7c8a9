/*
 * Robolectric test of the welcome screen's first-launch flag: the first build stays on screen
 * until its start button clears the flag in PrefManager and opens LoginActivity, and a later build
 * finds the flag cleared and goes to LoginActivity with no click.
 */
package com.lanlatra.mindtester;

import android.content.Intent;

import com.lanlatra.mindtester.activity.LoginActivity;
import com.lanlatra.mindtester.activity.WelcomeActivity;
import com.lanlatra.mindtester.common.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WelcomeTest extends AppTestBase {

    /** The button ends the first launch and opens the login; a later launch opens the login at once. */
    @Test
    public void startButtonEndsFirstLaunchThenLaterLaunchGoesStraightToLogin() {
        // Reads the same application's preferences that the activity changes, so the flag can be
        // checked from outside the activity.
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // On a first launch, creating the activity starts nothing; it waits for the button.
        assertNull(nextStarted(first));
        assertTrue(prefs.isFirstTimeLaunch());

        first.findViewById(R.id.btn_welcome_start).performClick();
        assertFalse(prefs.isFirstTimeLaunch());
        assertEquals(LoginActivity.class.getName(), nextStarted(first).getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Built in the same test after the click, so it sees the cleared flag and must start the
        // login and finish on its own.
        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = nextStarted(later);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(later.isFinishing());
    }
}
