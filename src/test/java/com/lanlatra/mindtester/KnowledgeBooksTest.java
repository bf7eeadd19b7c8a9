/*
 * Covers the knowledge book reader, using helpers shared with QuestionPapersTest. Opening a book
 * loads its PDF in a WebView, and once the viewer reports full progress the server's view count
 * for book 1 rises by one. A download offers the book for 40 points, saves the served file under
 * external storage and charges the user. A second tap finds the file and charges nothing, and a
 * user short of points is refused. Another test routes the download through a held server and
 * leaves the reader before it ends.
 */
package com.lanlatra.mindtester;

import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.fragment.KnowledgeBookFragment;
import com.lanlatra.mindtester.fragment.ReadKnowledgeBookFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static com.lanlatra.mindtester.QuestionPapersTest.mostViews;
import static com.lanlatra.mindtester.QuestionPapersTest.openMain;
import static com.lanlatra.mindtester.QuestionPapersTest.openReader;
import static com.lanlatra.mindtester.QuestionPapersTest.served;
import static com.lanlatra.mindtester.QuestionPapersTest.tapDownload;
import static com.lanlatra.mindtester.QuestionPapersTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Knowledge books list, reader (views counted), download for points. */
public class KnowledgeBooksTest extends AppTestBase {

    @Test
    public void readerCountsViewAndDownloadsBookForPoints() throws Exception {
        JSONObject user = loggedInUser("Kiran");
        String token = user.getString("UniqueToken");
        MainActivity main = openMain(user);                 // 50 start points + 10 daily reward
        // The count is read before the book opens, so the wait below looks for exactly one more
        // view.
        int views = mostViews("knowledge_books", "1");

        View reader = openReader(main, R.id.nav_knowledgebooks, R.id.rv_KnowledgeBook, "Maths Book", ReadKnowledgeBookFragment.class);
        WebView web = reader.findViewById(R.id.webView_ReadKnowledgeBook);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/knowledge_books/maths_book_en.pdf"));
        // Full progress is reported by hand through the shadow's chrome client; the count is then
        // awaited.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);   // the viewer reports the page loaded
        waitFor(() -> mostViews("knowledge_books", "1") == views + 1);

        tapDownload(main);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.download_pdf_layout).getVisibility());
        // The offer shows the user's 60 points against the 40-point price.
        assertEquals("60", text(reader, R.id.txt_users_points));
        assertEquals("Download this knowledge book for 40 points?", text(reader, R.id.txt_download_msg));
        reader.findViewById(R.id.btn_confirm).performClick();

        waitFor(() -> reader.findViewById(R.id.downloaded_layout).getVisibility() == View.VISIBLE);
        assertEquals("The knowledge book was downloaded successfully.", text(reader, R.id.txt_downloaded_msg));
        File saved = new File(Environment.getExternalStorageDirectory(), "Mind Tester/Knowledge Books/maths_book_en.pdf");
        assertArrayEquals(served("knowledge_books/maths_book_en.pdf"), Files.readAllBytes(saved.toPath()));
        // 60 - 40 = 20 on the server. The header is awaited separately because it updates later.
        assertEquals("20", refresh(token).getString("points"));
        TextView header = main.findViewById(R.id.profile_points);
        waitFor(() -> header.getText().toString().equals("20"));

        // A second tap finds the file: nothing more is offered or charged.
        tapDownload(main);
        assertEquals("You have already downloaded this knowledge book.", alertMessage());
        // The offer stays hidden and the points remain at 20.
        assertEquals(View.GONE, reader.findViewById(R.id.download_pdf_layout).getVisibility());
        assertEquals("20", refresh(token).getString("points"));
    }

    /** A download that ends after its reader was left, and a list left before its fetch fails, change nothing shown. */
    @Test
    public void leftBookScreensStayQuiet() throws Exception {
        MainActivity main = openMain(loggedInUser("Lia"));
        View reader = openReader(main, R.id.nav_knowledgebooks, R.id.rv_KnowledgeBook, "Maths Book", ReadKnowledgeBookFragment.class);
        HeldServer held = new HeldServer();
        String usual = ApiUrl.strHostKnowledgeBooks;
        // The static host is pointed at the held server so the download is still pending when the
        // reader is left.
        ApiUrl.strHostKnowledgeBooks = held.url;
        try {
            tapDownload(main);
            reader.findViewById(R.id.btn_confirm).performClick();
            leaveWhileHeld(main, held);
            // The wait makes sure the download's ending has run, with its progress dialog closed,
            // before checking which screen is shown.
            waitFor(() -> !MyUtils.progressDialog.isShowing());
        } finally {
            ApiUrl.strHostKnowledgeBooks = usual;
        }
        assertTrue(shownFragment(main) instanceof KnowledgeBookFragment);

        new ResponseHandler(main).InsertKnowledgeBooksTable(new JSONArray());   // the books are fetched
        leaveBeforeFailure(main, new KnowledgeBookFragment());
    }

    @Test
    public void userShortOfPointsForBookIsRefusedAndNotCharged() throws Exception {
        JSONObject user = loggedInUser("Tara");
        String token = user.getString("UniqueToken");
        // Paying 25 points first leaves 50 - 25 + 10 = 35 after the daily reward, short of the
        // book's 40.
        post(new JSONObject().put("action", "payDownloadCharge").put("points", "25").put("UniqueToken", token).toString());
        MainActivity main = openMain(user);                 // 50 - 25 + 10 = 35: enough for a paper, not for a 40-point book

        View reader = openReader(main, R.id.nav_knowledgebooks, R.id.rv_KnowledgeBook, "Maths Book", ReadKnowledgeBookFragment.class);
        tapDownload(main);
        assertEquals("You don't have enough points to download this file.", alertMessage());
        assertEquals(View.GONE, reader.findViewById(R.id.download_pdf_layout).getVisibility());
        // The refusal must not charge anything: the server still holds 35.
        assertEquals("35", refresh(token).getString("points"));
    }
}
