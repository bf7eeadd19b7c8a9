package com.lanlatra.mindtester;

import android.widget.EditText;

import com.lanlatra.mindtester.activity.NeedHelpActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class NeedHelpTest extends AppTestBase {
    private NeedHelpActivity act;

    /** Sends the email and returns the alert's message, closing the alert. */
    private String ask(String email) throws Exception {
        ((EditText) act.findViewById(R.id.txt_email_et)).setText(email);
        act.findViewById(R.id.btn_forgotpwd).performClick();
        waitFor(() -> alertMessage() != null);
        String message = alertMessage();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    /** A known email is told its password went to that email, never shown; an unknown one gets the mapped "Data Not Found". */
    @Test
    public void forgotPasswordSendsPasswordByMailOrDataNotFound() throws Exception {
        JSONObject user = newUser("Nila");
        act = Robolectric.buildActivity(NeedHelpActivity.class).setup().get();
        String told = ask(user.getString("email"));
        assertEquals(act.getString(R.string.txt_password_sent), told);
        assertFalse(told.contains("secret1"));
        assertEquals(act.getString(R.string.error_dataNotFound), ask("nobody.here@example.com"));
    }

    /** The email check: empty and malformed addresses are refused with the same message. */
    @Test
    public void emailCheckShowsItsMessage() throws Exception {
        act = Robolectric.buildActivity(NeedHelpActivity.class).setup().get();
        assertEquals(act.getString(R.string.error_invalidEmail), ask(""));
        assertEquals(act.getString(R.string.error_invalidEmail), ask("nila@"));
    }
}
