/*
 * Drives EditProfileFragment through its form. A profile stored before launch decides whether
 * MainActivity opens on this screen. Save checks the fields in a fixed order and shows the first
 * missing one in an alert. A complete save sends the fields and a camera photo to the test
 * backend, updates the stored profile and starts MainActivity again, which then opens the
 * dashboard. The pickGender, pickDate and save helpers click through the real dialogs and idle the
 * main looper so posted handlers run before the next check. The default zone is saved and restored
 * because one test moves it to a zone whose day differs from UTC's.
 */
package com.lanlatra.mindtester;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.fragment.DashBoardFragment;
import com.lanlatra.mindtester.fragment.EditProfileFragment;
import com.lanlatra.mindtester.fragment.ScoreCardFragment;
import com.lanlatra.mindtester.object.ProfileObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditProfileTest extends AppTestBase {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void incompleteProfileIsCompletedWithCameraPhotoAndMainReopens() throws Exception {
        JSONObject user = newUser("Ravi");
        // Storing this user's profile locally before launch is what makes MainActivity open on the
        // edit screen, as the next check confirms.
        new StoreUserData().saveUser(RuntimeEnvironment.getApplication(), ResponseHandler.setProfile(user));
        MainActivity main = startMain(user);
        View form = shownFragment(main).getView();
        assertTrue(shownFragment(main) instanceof EditProfileFragment);

        pickGender(form, R.id.selectgender_male);
        // The month is zero-based, as in Calendar, so 2 is March; the server later holds
        // 05-Mar-1995.
        pickDate(form, 1995, 2, 5);
        save(form);
        // With gender and date set, the address is the next missing field the save reports.
        assertEquals(main.getString(R.string.error_enterAddress), dismissAlert());
        ((EditText) form.findViewById(R.id.txt_address_et)).setText("12 Lake Road");

        // The camera hands back its thumbnail.
        form.findViewById(R.id.imgbtn_camera).performClick();
        // Item 0 of the picture chooser is the camera, as the ACTION_IMAGE_CAPTURE check below
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The pending request is kept so the result below goes back to the request that started
        // the camera.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted(main).getAction());
        // The camera result carries a Bitmap under the "data" extra; a solid 8x8 image is enough
        // to be encoded and uploaded.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        save(form);
        // Each poll advances the looper 100 ms so delayed work can run; a newly started activity
        // marks the end of the save.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        JSONObject stored = refresh(user.getString("UniqueToken"));
        assertEquals("Male", stored.getString("gender"));
        // 05-Mar-1995 is the 1995, 2, 5 picked above, with month index 2 being March.
        assertEquals("05-Mar-1995", stored.getString("date_of_birth"));
        assertEquals("12 Lake Road", stored.getString("address"));
        assertFalse("no picture uploaded", stored.getString("picture").isEmpty());
        try (InputStream in = new URL(BACKEND.baseUrl() + "profile/" + stored.getString("picture")).openStream()) {
            assertEquals(0xd8, in.readAllBytes()[1] & 0xff);   // the JPEG the app encoded
        }
        // The local stored copy must change too, not only the server's record.
        assertEquals("12 Lake Road", new StoreUserData().getUsers(main).getAddress());

        Intent reopen = nextStarted(main);
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        // The restart intent is fed into a new activity. With the profile now complete, that
        // launch must land on the dashboard.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, reopen).setup().get();
        assertTrue(shownFragment(again) instanceof DashBoardFragment);
    }

    /** A profile stored with no gender at all opens on the edit screen, the header with the male icon. */
    @Test
    public void profileStoredWithoutGenderOpensTheEditScreen() throws Exception {
        ProfileObject profile = ResponseHandler.setProfile(newUser("Noor"));
        // The case here is a null gender, not an empty one; the header must still fall back to the
        // male icon.
        profile.setGender(null);
        new StoreUserData().saveUser(RuntimeEnvironment.getApplication(), profile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shownFragment(main) instanceof EditProfileFragment);
        ImageView header = main.findViewById(R.id.profile_img);
        // getCreatedFromResId tells which drawable resource the header image was loaded from.
        assertEquals(R.drawable.male_icon, shadowOf(header.getDrawable()).getCreatedFromResId());
    }

    /** An edit screen left during the pause after its save restarts nothing. */
    @Test
    public void editScreenLeftAfterSavingRestartsNothing() throws Exception {
        MainActivity main = startMain(loggedInUser("Pia"));
        MainActivity.fragmentJump(new EditProfileFragment());
        View form = shownFragment(main).getView();
        ((EditText) form.findViewById(R.id.txt_address_et)).setText("3 Park Lane");
        save(form);
        // Leaving only after the stored copy changes places the switch inside the pause that
        // follows the save.
        waitFor(() -> new StoreUserData().getUsers(main).getAddress().equals("3 Park Lane"));   // saved and refreshed
        MainActivity.fragmentJump(new ScoreCardFragment());
        // Two seconds of idling runs any delayed work left by the save; the score card must stay
        // and no activity may start.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shownFragment(main) instanceof ScoreCardFragment);
        assertNull(nextStarted(main));
    }

    @Test
    public void saveNamesTheFirstMissingFieldAndLanguageIsFixedHere() throws Exception {
        JSONObject user = newUser("Kiran");
        ProfileObject profile = ResponseHandler.setProfile(user);
        // The language is emptied, so it becomes the last field the save reports, after gender and
        // date of birth.
        profile.setLanguage("");
        new StoreUserData().saveUser(RuntimeEnvironment.getApplication(), profile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View form = shownFragment(main).getView();

        save(form);
        // Each save stops at the first missing field: gender, then date of birth, then language.
        // Filling them one at a time reveals the next.
        assertEquals(main.getString(R.string.error_selectGender), dismissAlert());
        pickGender(form, R.id.selectgender_female);
        save(form);
        assertEquals(main.getString(R.string.error_selectDateOfBirth), dismissAlert());
        pickDate(form, 2001, 11, 31);
        save(form);
        assertEquals(main.getString(R.string.error_selectLanguage), dismissAlert());
        // Tapping the language on this screen only shows the change-language alert; it is not
        // edited here.
        form.findViewById(R.id.txt_language_tv).performClick();
        assertEquals(main.getString(R.string.error_changeLanguage), dismissAlert());
        // No save got through, so the server still holds an empty gender.
        assertEquals("", refresh(user.getString("UniqueToken")).getString("gender"));
    }

    @Test
    public void birthDateKeepsItsDayInEveryTimeZone() throws Exception {
        // A zone whose calendar day differs from UTC's at this moment.
        boolean morningUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) < 12;
        TimeZone.setDefault(TimeZone.getTimeZone(morningUtc ? "Etc/GMT+12" : "Etc/GMT-14"));
        JSONObject user = loggedInUser("Lena");
        // The birth date is set on the server and the refreshed profile saved, so the form loads
        // 05-Mar-1995 from storage.
        post(new JSONObject().put("action", "updateUserData").put("date_of_birth", "05-Mar-1995")
                .put("UniqueToken", user.getString("UniqueToken")).toString());
        new StoreUserData().saveUser(RuntimeEnvironment.getApplication(),
                ResponseHandler.setProfile(refresh(user.getString("UniqueToken"))));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.fragmentJump(new EditProfileFragment());
        View form = shownFragment(main).getView();

        form.findViewById(R.id.txt_date_of_birth_tv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker must open on day 5; reading the stored date in the wrong zone would put it on
        // a neighbouring day.
        assertEquals(5, picker.getDatePicker().getDayOfMonth());
        picker.dismiss();
        pickDate(form, 1995, 2, 6);
        // A newly picked date must come back as 06-Mar-1995, again without a shift.
        assertEquals("06-Mar-1995", ((TextView) form.findViewById(R.id.txt_date_of_birth_tv)).getText().toString());
    }

    private static void pickGender(View form, int choice) {
        form.findViewById(R.id.txt_gender_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        dialog.findViewById(R.id.confirm_positiveBtn).performClick();
    }

    private static void pickDate(View form, int year, int month, int day) {
        form.findViewById(R.id.txt_date_of_birth_tv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();   // the button's click comes through a handler
    }

    private static void save(View form) {
        form.findViewById(R.id.btn_editProfile_save).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String dismissAlert() {
        // The message is read first. The latest alert is then dismissed when there is one, so the
        // form can take the next step.
        String message = alertMessage();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        return message;
    }
}
