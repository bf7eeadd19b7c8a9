/*
 * Robolectric tests of the sign-up screen: each test builds SignupActivity into the shared act
 * field, fills the six form fields by view id, presses the join button, then either waits for the
 * next started activity or reads and closes the alert that the click raises. The success test also
 * logs in with a direct post using the same email and password, and compares the returned profile
 * with the one StoreUserData keeps. Emails and phones are random on each run, because the second
 * test shows that an email already on the server is refused with error_exists.
 */
package com.lanlatra.mindtester;

import android.widget.EditText;

import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.activity.SignupActivity;
import com.lanlatra.mindtester.common.PrefManager;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.object.ProfileObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignupTest extends AppTestBase {
    /**
     * Set by each test before fill, type or joinUs is used, since all three read views from it.
     */
    private SignupActivity act;

    /**
     * Every call sets all six fields, so each step of the field-check test starts from a fully
     * known form rather than from what the previous step left behind.
     */
    private void fill(String first, String last, String user, String email, String phone, String password) {
        type(R.id.txt_firstName_et, first);
        type(R.id.txt_lastName_et, last);
        type(R.id.txt_userName_et, user);
        type(R.id.txt_email_et, email);
        type(R.id.txt_phone_et, phone);
        type(R.id.txt_password_et, password);
    }

    /**
     * The cast throws if the id does not name an EditText in the current layout.
     */
    private void type(int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /** Clicks "join us" and returns the alert's message, closing the alert. */
    private String joinUs() throws Exception {
        act.findViewById(R.id.btn_joinus).performClick();
        // The taken-email alert only appears once the server has answered, so the message is
        // waited for instead of being read straight after the click.
        waitFor(() -> alertMessage() != null);
        String message = alertMessage();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    private static String uniqueEmail() {
        return "new." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    private static String uniquePhone() {
        // (long) of Math.random() * 999999999 is between 0 and 999999998, so the phone is always
        // 10 digits, from 8000000000 to 8999999998.
        return String.valueOf(8000000000L + (long) (Math.random() * 999999999L));
    }

    /** The form registers the user with the chosen language, logs in, stores the profile and opens Main. */
    @Test
    public void signUpRegistersLogsInAndOpensMain() throws Exception {
        new PrefManager(RuntimeEnvironment.getApplication()).setUserLaguage("Gujarati");
        act = Robolectric.buildActivity(SignupActivity.class).setup().get();
        String email = uniqueEmail();
        // substring(4, 12) takes the 8 random characters after "new.", so the email above gives
        // the username "ravi1a2b3c4d", unique like the email.
        fill("Ravi", "Shah", "ravi" + email.substring(4, 12), email, uniquePhone(), "pass12");
        act.findViewById(R.id.btn_joinus).performClick();
        // Main is started only after the sign-up work behind the click, so the test waits for it
        // instead of checking at once.
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(act).getComponent().getClassName());

        // A separate login made by the test itself reads the profile as the server holds it,
        // independent of what the activity stored.
        JSONObject login = post(new JSONObject().put("action", "getUserLogin").put("email", email)
                .put("password", "pass12").toString());
        assertTrue(login.getBoolean("result"));
        // The profile is the first element of the reply's data array.
        JSONObject profile = login.getJSONArray("data").getJSONObject(0);
        assertEquals("Ravi", profile.getString("first_name"));
        assertEquals("Gujarati", profile.getString("language"));
        ProfileObject stored = new StoreUserData().getUsers(act);
        assertTrue(stored.getIsLogin());
        // Equal tokens tie the locally stored, logged-in profile to the server account just
        // created.
        assertEquals(profile.getString("UniqueToken"), stored.getUniqueToken());
    }

    /** Each field's check, in form order, and the server's refusal of a taken email. */
    @Test
    public void eachFieldCheckShowsItsMessage() throws Exception {
        act = Robolectric.buildActivity(SignupActivity.class).setup().get();
        String email = uniqueEmail(), phone = uniquePhone();
        // Each step breaks exactly one field and keeps the others valid, in form order, so a check
        // that fired out of order would show the wrong message.
        fill("", "Shah", "ravi", email, phone, "pass12");
        assertEquals(act.getString(R.string.error_invalidFirstName), joinUs());
        fill("Ravi", "", "ravi", email, phone, "pass12");
        assertEquals(act.getString(R.string.error_invalidLastName), joinUs());
        fill("Ravi", "Shah", "", email, phone, "pass12");
        assertEquals(act.getString(R.string.error_invalidUserName), joinUs());
        fill("Ravi", "Shah", "ravi", "", phone, "pass12");
        assertEquals(act.getString(R.string.error_invalidEmail), joinUs());
        // "ravi@" has nothing after the @ sign.
        fill("Ravi", "Shah", "ravi", "ravi@", phone, "pass12");
        assertEquals(act.getString(R.string.error_invalidEmail), joinUs());
        fill("Ravi", "Shah", "ravi", email, "", "pass12");
        assertEquals(act.getString(R.string.error_invalidPhone), joinUs());
        // "call me" has no digits at all.
        fill("Ravi", "Shah", "ravi", email, "call me", "pass12");
        assertEquals(act.getString(R.string.error_invalidPhone), joinUs());
        fill("Ravi", "Shah", "ravi", email, phone, "abc");
        assertEquals(act.getString(R.string.error_invalidPassword), joinUs());
        // None of the refusals above may open another screen.
        assertNull(nextStarted(act));

        // Only the email is taken from the existing account; the phone is still the fresh one, so
        // the refusal can come only from the duplicate email.
        JSONObject taken = newUser("Taken");
        fill("Ravi", "Shah", "ravi", taken.getString("email"), phone, "pass12");
        assertEquals(act.getString(R.string.error_exists), joinUs());
        assertNull(nextStarted(act));
    }
}
