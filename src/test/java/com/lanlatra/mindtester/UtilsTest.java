/*
 * Checks that Utils keeps question papers and knowledge books in two separate folders under
 * external storage, "Mind Tester/Question Papers" and "Mind Tester/Knowledge Books", and that each
 * "already downloaded" check looks only in its own folder.
 */
package com.lanlatra.mindtester;

import android.app.Activity;
import android.os.Environment;

import com.lanlatra.mindtester.connection.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The download folders and "already downloaded" checks the two readers rest on. */
public class UtilsTest extends AppTestBase {

    @Test
    public void papersAndBooksHaveTheirOwnFolderAndFileCheck() throws Exception {
        // A bare Activity is built only to serve as the context argument.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        File papers = new File(Environment.getExternalStorageDirectory(), "Mind Tester/Question Papers");
        File books = new File(Environment.getExternalStorageDirectory(), "Mind Tester/Knowledge Books");
        assertEquals(papers.getPath(), Utils.getRootDirPath(act));
        assertEquals(books.getPath(), Utils.getRootDirPathBook(act));

        // Checked before the folder exists, so a missing folder must also count as not downloaded.
        assertFalse(Utils.checkFileExist(act, "maths_paper_en.pdf"));
        // mkdirs and createNewFile both return false if the folder or file already exists, so this
        // needs storage that is empty at the start of the test.
        assertTrue(papers.mkdirs() && new File(papers, "maths_paper_en.pdf").createNewFile());
        assertTrue(Utils.checkFileExist(act, "maths_paper_en.pdf"));
        assertFalse(Utils.checkFileExistBook(act, "maths_paper_en.pdf"));   // a paper is not a book

        assertTrue(books.mkdirs() && new File(books, "maths_book_en.pdf").createNewFile());
        assertTrue(Utils.checkFileExistBook(act, "maths_book_en.pdf"));
        // The reverse case: a file in the books folder is not seen by the paper check.
        assertFalse(Utils.checkFileExist(act, "maths_book_en.pdf"));

        // An empty name would name the (existing) folder itself: not a downloaded file.
        assertFalse(Utils.checkFileExist(act, ""));
        assertFalse(Utils.checkFileExistBook(act, ""));
    }
}
