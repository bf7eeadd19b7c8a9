/*
 * Drives the settings screen and the language picker it opens. The first test changes the language
 * to Hindi through the picker, which saves it on the server and relaunches Main on settings. It
 * then toggles notifications and opens the about, privacy, contact, feedback, share and rate
 * entries. Other tests cover a profile refresh that fails after a saved change, and the observer
 * count dropping once settings is left. The default locale is captured at construction and
 * restored after each test, so every test starts from the same default.
 */
package com.lanlatra.mindtester;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlatra.mindtester.activity.ChangeLaguageActivity;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.common.PrefManager;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.fragment.ContactUsFragment;
import com.lanlatra.mindtester.fragment.ScoreCardFragment;
import com.lanlatra.mindtester.fragment.SettingFragment;
import com.lanlatra.mindtester.fragment.WebViewFragment;
import com.zookey.universalpreferences.UniversalPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void settingsChangeLanguageAndOpenPagesAndIntents() throws Exception {
        JSONObject user = loggedInUser("Mira");
        MainActivity first = startMain(user);
        // The language list onboarding stored.
        new ResponseHandler(first).InsertUserLaguageTable(post("{\"action\":\"getUserLanguage\"}").getJSONArray("data"));
        ((NavigationView) first.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        shownFragment(first).getView().findViewById(R.id.lv_ChangeLanguage).performClick();

        // The change-language row starts the picker through an intent rather than showing a
        // fragment, so the picker is built from that intent.
        Intent pick = nextStarted(first);
        assertEquals(ChangeLaguageActivity.class.getName(), pick.getComponent().getClassName());
        ChangeLaguageActivity picker = Robolectric.buildActivity(ChangeLaguageActivity.class, pick).setup().get();
        pick(picker, "Hindi");
        picker.findViewById(R.id.btn_ChangeLanguage).performClick();
        // Each poll advances the main looper by 100 ms so the save's callbacks and any delayed
        // start can run; the wait ends once the picker starts an activity.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shadowOf(picker).peekNextStartedActivity() != null;
        });
        assertEquals("Hindi", refresh(user.getString("UniqueToken")).getString("language"));

        // Main relaunched from the picker's intent opens on settings and shows the new language.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(picker)).setup().get();
        View settings = shownFragment(main).getView();
        assertEquals("Hindi", ((TextView) settings.findViewById(R.id.txt_appLanguage)).getText().toString());

        // Toggling the switch writes the notification preference immediately.
        settings.findViewById(R.id.sw_Notification).performClick();
        assertFalse(new PrefManager(main).getReceiveNotification());

        assertEquals(ApiUrl.strHostAboutUs, openPage(main, R.id.lv_AboutUs, "About Us"));
        assertEquals(ApiUrl.strHostPrivacyPolicy, openPage(main, R.id.lv_PrivacyPolicy, "Privacy Policy"));
        shownFragment(main).getView().findViewById(R.id.lv_ContactUs).performClick();
        assertTrue(shownFragment(main) instanceof ContactUsFragment);
        assertEquals("Contact Us", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        main.onBackPressed();

        settings = shownFragment(main).getView();
        settings.findViewById(R.id.lv_Feedback).performClick();
        Intent feedback = chosen(main);
        // The feedback intent goes through a chooser: the wrapped intent's data holds the mail
        // address and its text includes the user's email.
        assertEquals("feedback@app.example", feedback.getData().getSchemeSpecificPart());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("Email : " + user.getString("email")));
        settings.findViewById(R.id.lv_Share).performClick();
        assertTrue(chosen(main).getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.lanlatra.mindtester"));
        settings.findViewById(R.id.lv_Rate).performClick();
        // Rate starts a market URI directly, not through a chooser.
        assertEquals("market://details?id=com.lanlatra.mindtester", nextStarted(main).getDataString());
    }

    /** The profile refresh after a saved language fails: the picker is free again and the next tap saves. */
    @Test
    public void failedRefreshAfterLanguageChangeLeavesThePickerUsable() throws Exception {
        String token = loggedInUser("Ravi").getString("UniqueToken");
        new ResponseHandler(Robolectric.buildActivity(Activity.class).create().get())
                .InsertUserLaguageTable(post("{\"action\":\"getUserLanguage\"}").getJSONArray("data"));
        UniversalPreferences.getInstance().put("isSetting", true);
        ChangeLaguageActivity picker = Robolectric.buildActivity(ChangeLaguageActivity.class).setup().get();
        pick(picker, "Gujarati");
        // Opening and then closing the server gives a URL whose requests fail.
        HeldServer gone = new HeldServer();
        gone.close();
        String usual = ApiUrl.strHostName;
        picker.findViewById(R.id.btn_ChangeLanguage).performClick();   // the save goes out, then the server is gone
        // Redirecting the API host only after the click lets the save reach the working server
        // while the refresh after it fails; the finally restores the host.
        ApiUrl.strHostName = gone.url + "api/QuizMaster.php";
        try {
            waitFor(() -> alertMessage() != null);
        } finally {
            ApiUrl.strHostName = usual;
        }
        // The language was saved even though the refresh failed, and the progress dialog is no
        // longer showing.
        assertEquals("Gujarati", refresh(token).getString("language"));
        assertFalse(MyUtils.progressDialog.isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A second pick and save must go through, proving the picker was left usable.
        pick(picker, "Hindi");
        picker.findViewById(R.id.btn_ChangeLanguage).performClick();
        waitFor(() -> refresh(token).getString("language").equals("Hindi"));
    }

    /** A settings screen left behind no longer hears of profile and language changes. */
    @Test
    public void leftSettingsScreenStopsListening() throws Exception {
        MainActivity main = startMain(loggedInUser("Sana"));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        assertTrue(shownFragment(main) instanceof SettingFragment);
        // Two observers are registered while settings shows and one after it is replaced; the
        // looper is idled so the fragment's teardown runs.
        assertEquals(2, MindtesterApplication.getInstance().getObserver().countObservers());
        MainActivity.fragmentJump(new ScoreCardFragment());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, MindtesterApplication.getInstance().getObserver().countObservers());
    }

    /**
     * Idles the main looper so the rows are bound, then clicks every laid-out row whose text
     * matches; a language with no row clicks nothing.
     */
    private static void pick(ChangeLaguageActivity picker, String language) {
        RecyclerView list = picker.findViewById(R.id.rv_ChangeLanguage);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.txt_userLaguage);
            if (row.getText().toString().equals(language)) {
                row.performClick();
            }
        }
    }

    /** Opens a settings page and returns the URL its web view loads; back returns to Settings. */
    private static String openPage(MainActivity main, int row, String title) {
        shownFragment(main).getView().findViewById(row).performClick();
        assertTrue(shownFragment(main) instanceof WebViewFragment);
        assertEquals(title, ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        String url = shadowOf((WebView) shownFragment(main).getView().findViewById(R.id.webView)).getLastLoadedUrl();
        main.onBackPressed();
        assertTrue(shownFragment(main) instanceof SettingFragment);
        return url;
    }

    private static Intent chosen(MainActivity main) {
        // A chooser wraps the real intent in EXTRA_INTENT, and this unwraps it.
        return nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
