/*
 * Builds the external-storage folder paths for question papers and knowledge books from the app
 * name and title string resources, checks whether a named file is present in either folder, and
 * formats download progress in megabytes.
 */
package com.lanlatra.mindtester.connection;

import android.app.Activity;
import android.os.Environment;

import com.lanlatra.mindtester.R;

import java.io.File;
import java.util.Locale;

public class Utils {

    private Utils() {
    }

    public static String getRootDirPath(Activity context) {
        return Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/"
                + context.getString(R.string.titleQuestionPapers);
    }

    /**
     * An empty name returns false at once, because new File(dir, "") would name the folder itself,
     * which may well exist.
     */
    public static boolean checkFileExist(Activity context, String fileName) {
        if (fileName.length() == 0)
            return false;

        File file = new File(getRootDirPath(context), fileName);
        return file.exists();

    }

    public static String getRootDirPathBook(Activity context) {
        return Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/"
                + context.getString(R.string.titleKnowledgeBooks);
    }

    public static boolean checkFileExistBook(Activity context, String fileName) {
        if (fileName.length() == 0)
            return false;

        File file = new File(getRootDirPathBook(context), fileName);
        return file.exists();
    }

    /**
     * For example 524288 and 2097152 bytes give "0.50Mb/2.00Mb".
     */
    public static String getProgressDisplayLine(long currentBytes, long totalBytes) {
        return getBytesToMBString(currentBytes) + "/" + getBytesToMBString(totalBytes);
    }

    private static String getBytesToMBString(long bytes) {
        // Divides in double by 1048576, so 1572864 bytes gives 1.50Mb; Locale.ENGLISH keeps the
        // decimal point a dot whatever the device locale.
        return String.format(Locale.ENGLISH, "%.2fMb", bytes / (1024.00 * 1024.00));
    }
}
