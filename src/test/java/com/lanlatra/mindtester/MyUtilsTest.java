/*
 * Checks the two alert helpers in MyUtils. Each known server message must show its string
 * resource, and any other text must show unchanged. A second alert is dropped while one is
 * showing. Every check reads the newest alert and dismisses it, because an alert left open would
 * suppress the next one.
 */
package com.lanlatra.mindtester;

import android.app.Activity;

import com.lanlatra.mindtester.activity.NeedHelpActivity;
import com.lanlatra.mindtester.common.MyUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;

public class MyUtilsTest extends AppTestBase {
    /**
     * Each row pairs the server's raw text with its expected string resource. Every row is tried
     * with both helpers.
     */
    private static final Object[][] MAPPED = {
            {"email or phone already exists", R.string.error_exists},
            {"Connection Problem", R.string.error_connProb},
            {"Username/Email/Phone and Password is not correct", R.string.error_notCorrect},
            {"Data Not Found", R.string.error_dataNotFound},
            {"Found Data", R.string.error_foundData},
            {"Insert Successfully", R.string.error_insertSuccessfully},
            {"Update Successfully", R.string.error_updateSuccessfully},
            {"User Update Successfully", R.string.error_userUpdateSuccessfully},
            {"Invalid First Name", R.string.error_invalidFirstName},
            {"Invalid Last Name", R.string.error_invalidLastName},
            {"Invalid User Name", R.string.error_invalidUserName},
            {"Invalid Email", R.string.error_invalidEmail},
            {"Invalid Phone", R.string.error_invalidPhone},
            {"Password should be at least 4 character long", R.string.error_invalidPassword},
    };

    /**
     * Dismissing here is what lets the next helper call show; otherwise it would be dropped while
     * this alert is still open.
     */
    private static String shown() {
        String message = alertMessage();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    /** Both alert kinds turn each known server message into its string and show any other message as is. */
    @Test
    public void serverMessagesMapToStringsAndOthersShowAsIs() {
        // NeedHelpActivity only serves as a live window to host the dialogs.
        Activity act = Robolectric.buildActivity(NeedHelpActivity.class).setup().get();
        for (Object[] m : MAPPED) {
            String expected = act.getString((Integer) m[1]);
            MyUtils.showAlertDialog(act, (String) m[0]);
            // The raw text is the assertion message, so a failure names the row that mapped
            // wrongly.
            assertEquals((String) m[0], expected, shown());
            MyUtils.showSimpleAlertDialog(act, (String) m[0]);
            assertEquals((String) m[0], expected, shown());
        }
        // Text missing from the table must pass through unchanged.
        MyUtils.showAlertDialog(act, "Server is busy");
        assertEquals("Server is busy", shown());
        MyUtils.showSimpleAlertDialog(act, "Server is busy");
        assertEquals("Server is busy", shown());
    }

    /** While an alert shows, a second one is dropped; once it is closed, the next one shows. */
    @Test
    public void onlyOneAlertShowsAtATime() {
        Activity act = Robolectric.buildActivity(NeedHelpActivity.class).setup().get();
        MyUtils.showSimpleAlertDialog(act, "Data Not Found");
        MyUtils.showAlertDialog(act, "Invalid Email");
        MyUtils.showSimpleAlertDialog(act, "Invalid Phone");
        // Only the first of the three calls made it to the screen; the two made while it was open
        // left nothing behind.
        assertEquals(act.getString(R.string.error_dataNotFound), shown());
        MyUtils.showAlertDialog(act, "Invalid Email");
        // Once the first alert is dismissed, the next call shows normally.
        assertEquals(act.getString(R.string.error_invalidEmail), alertMessage());
    }
}
