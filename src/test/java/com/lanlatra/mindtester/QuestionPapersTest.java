/*
 * Exercises the question paper flow reached from the drawer: the list, the reader whose finished
 * page load raises the server's view counter, and the toolbar download. The download costs points,
 * refuses a user who is short of them, and is not offered again once the file exists. Point totals
 * follow from the starting balance plus the daily reward and are checked both on the server
 * through refresh and in the drawer header. The static helpers open Main after the languages are
 * stored, open a reader from a named row, tap Download, and read view counts and served files.
 */
package com.lanlatra.mindtester;

import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlatra.mindtester.activity.ChangeLaguageActivity;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.fragment.QuestionPaperFragment;
import com.lanlatra.mindtester.fragment.ReadQuestionPaperFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Question papers list, reader (views counted), download for points. */
public class QuestionPapersTest extends AppTestBase {

    @Test
    public void readerCountsViewAndDownloadsPaperForPoints() throws Exception {
        JSONObject user = loggedInUser("Ravi");
        String token = user.getString("UniqueToken");
        MainActivity main = openMain(user);                 // 50 start points + 10 daily reward
        // Captures the count before opening the reader, so the wait below can demand exactly one
        // more view rather than any change.
        int views = mostViews("question_papers", "1");

        View reader = openReader(main, R.id.nav_questionpapers, R.id.rv_QuestionPaper, "Maths Paper", ReadQuestionPaperFragment.class);
        WebView web = reader.findViewById(R.id.webView_ReadQuestionPaper);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/question_papers/maths_paper_en.pdf"));
        // Progress 100 marks a finished load; the count is only looked for after this call, and it
        // is polled because the request runs asynchronously.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);   // the viewer reports the page loaded
        waitFor(() -> mostViews("question_papers", "1") == views + 1);

        tapDownload(main);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.download_pdf_layout).getVisibility());
        // 60 is the 50 start points plus the 10 daily reward, shown before confirming; after
        // paying the 30, both the server and the header read 30.
        assertEquals("60", text(reader, R.id.txt_users_points));
        assertEquals("Download this question paper for 30 points?", text(reader, R.id.txt_download_msg));
        reader.findViewById(R.id.btn_confirm).performClick();

        waitFor(() -> reader.findViewById(R.id.downloaded_layout).getVisibility() == View.VISIBLE);
        assertEquals("The question paper was downloaded successfully.", text(reader, R.id.txt_downloaded_msg));
        assertEquals(View.GONE, reader.findViewById(R.id.download_pdf_layout).getVisibility());
        File saved = new File(Environment.getExternalStorageDirectory(), "Mind Tester/Question Papers/maths_paper_en.pdf");
        // The saved file must match the served bytes exactly, not merely exist.
        assertArrayEquals(served("question_papers/maths_paper_en.pdf"), Files.readAllBytes(saved.toPath()));
        assertEquals("30", refresh(token).getString("points"));
        TextView header = main.findViewById(R.id.profile_points);
        // The header changes asynchronously, so it is polled rather than read once.
        waitFor(() -> header.getText().toString().equals("30"));

        // A second tap finds the file: nothing more is offered or charged.
        tapDownload(main);
        assertEquals("You have already downloaded this question paper.", alertMessage());
        assertEquals(View.GONE, reader.findViewById(R.id.download_pdf_layout).getVisibility());
        assertEquals("30", refresh(token).getString("points"));
    }

    @Test
    public void userShortOfPointsIsRefusedAndNotCharged() throws Exception {
        JSONObject user = loggedInUser("Mina");
        String token = user.getString("UniqueToken");
        // Charging through the API directly sets up the lower balance without going through any
        // screen.
        post(new JSONObject().put("action", "payDownloadCharge").put("points", "40").put("UniqueToken", token).toString());
        MainActivity main = openMain(user);                 // 50 - 40 + 10 = 20 points, the paper costs 30

        View reader = openReader(main, R.id.nav_questionpapers, R.id.rv_QuestionPaper, "Maths Paper", ReadQuestionPaperFragment.class);
        tapDownload(main);
        assertEquals("You don't have enough points to download this file.", alertMessage());
        assertEquals(View.GONE, reader.findViewById(R.id.download_pdf_layout).getVisibility());
        assertEquals("20", refresh(token).getString("points"));
        // No file on external storage shows the refusal stopped before any download began.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Mind Tester/Question Papers/maths_paper_en.pdf").exists());
    }

    /** A failed download frees the reader; the reader and the list left before a failure stay quiet. */
    @Test
    public void failedDownloadFreesReaderAndLeftScreensStayQuiet() throws Exception {
        MainActivity main = openMain(loggedInUser("Nia"));
        View reader = openReader(main, R.id.nav_questionpapers, R.id.rv_QuestionPaper, "Maths Paper", ReadQuestionPaperFragment.class);
        // Pointing the papers host under missing/ makes the file request fail; the finally
        // restores the static host, so later tests are unaffected even if the wait times out.
        String usual = ApiUrl.strHostQuestionPapers;
        ApiUrl.strHostQuestionPapers = usual + "missing/";
        try {
            tapDownload(main);
            reader.findViewById(R.id.btn_confirm).performClick();
            waitFor(() -> reader.findViewById(R.id.downloaded_layout).getVisibility() == View.VISIBLE);
        } finally {
            ApiUrl.strHostQuestionPapers = usual;
        }
        // A failure reuses the downloaded layout with the failure text, and the progress dialog
        // must be gone so the reader can be used again.
        assertEquals(main.getString(R.string.fail_download_file), text(reader, R.id.txt_downloaded_msg));
        assertFalse(MyUtils.progressDialog.isShowing());

        WebView web = reader.findViewById(R.id.webView_ReadQuestionPaper);
        // The view-count request is the one sent after a finished load, so the chrome client
        // callback triggers it inside leaveBeforeFailure.
        leaveBeforeFailure(main, () -> shadowOf(web).getWebChromeClient().onProgressChanged(web, 100));
        new ResponseHandler(main).InsertQuestionPapersTable(new JSONArray());   // the papers are fetched
        leaveBeforeFailure(main, new QuestionPaperFragment());
    }

    // ---- shared with KnowledgeBooksTest

    /**
     * The first launch stores the server's languages (the lists join on them), then Main opens for the
     * user with the day's reward, and the dashboard's first fetch stores papers and books.
     */
    static MainActivity openMain(JSONObject user) throws Exception {
        ChangeLaguageActivity languages = Robolectric.buildActivity(ChangeLaguageActivity.class).setup().get();
        RecyclerView languageList = languages.findViewById(R.id.rv_ChangeLanguage);
        // Waiting for all three rows ensures the language table is written before Main starts.
        waitFor(() -> languageList.getAdapter().getItemCount() == 3);
        MainActivity main = startMain(user);
        // Taps OK on what Main first shows, then waits until the dashboard's papers list has at
        // least one row.
        main.findViewById(R.id.btn_ok).performClick();
        RecyclerView papers = main.findViewById(R.id.rv_QuestionPapers);
        waitFor(() -> papers.getAdapter() != null && papers.getAdapter().getItemCount() > 0);
        return main;
    }

    /** Picks the drawer item, then taps the list row with that name; returns the reader's view. */
    static View openReader(MainActivity main, int navItem, int listId, String name, Class<? extends Fragment> reader) throws Exception {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Selecting the drawer item swaps in the list fragment, whose view is then searched for
        // the list id.
        nav.getMenu().performIdentifierAction(navItem, 0);
        RecyclerView list = shownFragment(main).getView().findViewById(listId);
        // Rows appear only after binding, so this polls until row finds a bound child carrying the
        // name.
        waitFor(() -> row(list, name) != null);
        row(list, name).performClick();
        Fragment shown = shownFragment(main);
        // Confirms the tap replaced the list with the expected reader type before handing back its
        // view.
        assertEquals(reader, shown.getClass());
        return shown.getView();
    }

    /**
     * Scans only the children currently laid out, so a row scrolled off screen is not found;
     * children without the name label are skipped.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.txt_item_Name);
            if (label != null && label.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The toolbar's Download action, as the user taps it. */
    static void tapDownload(MainActivity main) {
        // Idling the main looper before and after the tap lets pending menu setup and the
        // handler's posted work run, so callers can assert right away.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The reader's handler answers false (not consumed) even when it acts, so only its effect is checked.
        toolbar.getMenu().performIdentifierAction(R.id.action_download, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static int mostViews(String table, String id) throws Exception {
        // Asks the server for the category listing and reads the view counter of the item with the
        // given id in the named table; an absent id fails the test.
        JSONArray items = post("{\"action\":\"getQuizCategory\"}").getJSONArray(table);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i).getInt("mostViews");
            }
        }
        throw new AssertionError("no " + table + " " + id);
    }

    static byte[] served(String path) throws Exception {
        // Reads from the backend's data folder relative to the working directory, the same bytes
        // the server hands out.
        return Files.readAllBytes(Paths.get("stubs/backend/data/files", path));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
