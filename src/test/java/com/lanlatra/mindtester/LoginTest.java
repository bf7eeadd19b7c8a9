package com.lanlatra.mindtester;

import android.widget.EditText;

import com.lanlatra.mindtester.activity.LoginActivity;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.object.ProfileObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
    private LoginActivity act;

    private void logIn(String email, String password) {
        ((EditText) act.findViewById(R.id.txt_email_et)).setText(email);
        ((EditText) act.findViewById(R.id.txt_password_et)).setText(password);
        act.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in and returns the alert's message, closing the alert. */
    private String refused(String email, String password) throws Exception {
        logIn(email, password);
        waitFor(() -> alertMessage() != null);
        String message = alertMessage();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    /** The login stores the server's profile and opens Main; the stored login then skips the form. */
    @Test
    public void logInStoresProfileOpensMainAndIsRemembered() throws Exception {
        JSONObject user = newUser("Meera");
        act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(user.getString("email"), "secret1");
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(act).getComponent().getClassName());
        assertTrue("login leaves the stack", act.isFinishing());
        ProfileObject stored = new StoreUserData().getUsers(act);
        assertTrue(stored.getIsLogin());
        assertEquals(user.getString("UniqueToken"), stored.getUniqueToken());
        assertEquals(user.getString("username"), stored.getUsername());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /** Main with no stored login goes to the login and closes. */
    @Test
    public void mainWithoutStoredLoginOpensLogin() throws Exception {
        // A device runs no further start-up step of an activity that finished in onCreate.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        controller.destroy();
    }

    /** A wrong password shows the server's message in its mapped wording; nothing is stored, Main stays closed. */
    @Test
    public void wrongPasswordShowsMappedServerMessage() throws Exception {
        JSONObject user = newUser("Kiran");
        act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(act.getString(R.string.error_notCorrect), refused(user.getString("email"), "wrong1"));
        assertNull(nextStarted(act));
        assertFalse(new StoreUserData().getUsers(act).getIsLogin());
    }

    /** The email and password checks, each with its message, before any request is sent. */
    @Test
    public void fieldChecksShowTheirMessages() throws Exception {
        act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(act.getString(R.string.error_invalidEmail), refused("", "secret1"));
        assertEquals(act.getString(R.string.error_invalidEmail), refused("meera.example.com", "secret1"));
        assertEquals(act.getString(R.string.error_invalidPassword), refused("meera@example.com", "abc"));
        assertNull(nextStarted(act));
    }
}
