/*
 * Checks the local tables that ResponseHandler fills from server JSON. Each Insert call replaces
 * the table's contents rather than adding to them, values with apostrophes survive, and an empty
 * array leaves the table empty. The second test checks the readers: papers and books are picked by
 * language name through the language table and ordered by views, the papers' true flag caps them
 * at the ten most viewed, and categories are ordered by their name in the requested language. The
 * rows helper turns comma-separated lines into JSON objects keyed by the given column names.
 */
package com.lanlatra.mindtester;

import android.app.Activity;

import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.object.KnowledgeBookObject;
import com.lanlatra.mindtester.object.QuestionPaperObject;
import com.lanlatra.mindtester.object.QuizCategoryObject;
import com.lanlatra.mindtester.object.UserLaguageObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ResponseHandlerTest extends AppTestBase {
    /**
     * Paper and book columns: languageId joins to the language table's id, and mostViews drives
     * the order.
     */
    private static final String[] ITEM = {"id", "name", "languageId", "mostViews"};
    /**
     * Category columns: one name per language, then the table holding that category's questions.
     */
    private static final String[] CATEGORY = {"id", "en_name", "hi_name", "gu_name", "tblName"};

    @Test
    public void eachFetchRebuildsItsTableKeepingQuotes() throws Exception {
        ResponseHandler db = new ResponseHandler(Robolectric.buildActivity(Activity.class).create().get());
        db.InsertUserLaguageTable(rows(new String[]{"id", "name"}, "1,English", "2,Hindi"));
        // The second insert replaces the first, so Hindi disappears and the apostrophe in Kutch'i
        // is kept intact.
        db.InsertUserLaguageTable(rows(new String[]{"id", "name"}, "1,English", "5,Kutch'i"));
        assertEquals(Arrays.asList("English", "Kutch'i"), names(db.getUserLaguage(), UserLaguageObject::getName));
        db.InsertQuizCategoryTable(rows(CATEGORY, "1,Maths,ग,ગ,maths_quiz", "2,Science,व,વ,science_quiz"));
        db.InsertQuizCategoryTable(rows(CATEGORY, "3,Children's GK,ब,બ,kids'_quiz"));
        // Only the category from the second insert remains.
        assertEquals(Arrays.asList("kids'_quiz"), names(db.getQuizCategory("English"), QuizCategoryObject::getTblName));
        db.InsertQuestionPapersTable(rows(ITEM, "1,Old paper,1,3", "2,Older paper,1,4"));
        db.InsertQuestionPapersTable(rows(ITEM, "3,Teacher's paper,1,0"));
        assertEquals(Arrays.asList("Teacher's paper"), names(db.getQuestionPapers("English", false), QuestionPaperObject::getName));
        db.InsertKnowledgeBooksTable(rows(ITEM, "1,Old book,1,3"));
        db.InsertKnowledgeBooksTable(rows(ITEM, "2,Pupil's book,1,0"));
        assertEquals(Arrays.asList("Pupil's book"), names(db.getKnowledgeBooks("English", false), KnowledgeBookObject::getName));

        db.InsertQuestionPapersTable(new JSONArray());   // an empty list from the server empties the table
        db.InsertKnowledgeBooksTable(new JSONArray());
        db.InsertUserLaguageTable(new JSONArray());
        db.InsertQuizCategoryTable(new JSONArray());
        assertEquals(0, db.getQuestionPapersCount() + db.getKnowledgeBooksCount() + db.getUserLaguageCount() + db.getQuizCategoryCount());
    }

    @Test
    public void listsKeepToTheLanguageAndItsOrder() throws Exception {
        ResponseHandler db = new ResponseHandler(Robolectric.buildActivity(Activity.class).create().get());
        db.InsertUserLaguageTable(rows(new String[]{"id", "name"}, "1,English", "2,Hindi", "3,Kutch'i"));
        // Language ids 2 and 3 have one paper each, and id 9 matches no language row.
        List<String> papers = new ArrayList<>(Arrays.asList("20,Hindi paper,2,50", "21,Kutchi paper,3,0", "22,Orphan,9,99"));
        for (int i = 1; i <= 12; i++) {
            papers.add(i + ",P" + i + ",1," + i);   // English, 12 papers viewed 1..12 times
        }
        db.InsertQuestionPapersTable(rows(ITEM, papers.toArray(new String[0])));
        // With true, only the ten most viewed English papers come back, highest first (P12 down to
        // P3); with false, all twelve come back.
        assertEquals(Arrays.asList("P12", "P11", "P10", "P9", "P8", "P7", "P6", "P5", "P4", "P3"),
                names(db.getQuestionPapers("English", true), QuestionPaperObject::getName));
        assertEquals(12, db.getQuestionPapers("English", false).size());
        assertEquals(Arrays.asList("Hindi paper"), names(db.getQuestionPapers("Hindi", true), QuestionPaperObject::getName));
        assertEquals(Arrays.asList("Kutchi paper"), names(db.getQuestionPapers("Kutch'i", false), QuestionPaperObject::getName));
        db.InsertKnowledgeBooksTable(rows(ITEM, "1,B1,1,2", "2,B2,1,10", "3,Hindi book,2,0", "4,Orphan,7,1"));
        // Books come back in descending views even with false: B2 has 10 views, B1 has 2.
        assertEquals(Arrays.asList("B2", "B1"), names(db.getKnowledgeBooks("English", false), KnowledgeBookObject::getName));
        assertEquals(Arrays.asList("Hindi book"), names(db.getKnowledgeBooks("Hindi", true), KnowledgeBookObject::getName));

        db.InsertQuizCategoryTable(rows(CATEGORY, "1,Algebra,ज,બ,a", "2,Botany,अ,ક,b", "3,Chemistry,क,અ,c"));
        assertEquals(Arrays.asList("a", "b", "c"), names(db.getQuizCategory("English"), QuizCategoryObject::getTblName));
        // Hindi names sort अ, क, ज, giving b, c, a; Gujarati names sort અ, ક, બ, giving c, b, a;
        // an unknown language yields nothing.
        assertEquals(Arrays.asList("b", "c", "a"), names(db.getQuizCategory("Hindi"), QuizCategoryObject::getTblName));
        assertEquals(Arrays.asList("c", "b", "a"), names(db.getQuizCategory("Gujarati"), QuizCategoryObject::getTblName));
        assertTrue(db.getQuizCategory("French").isEmpty());
    }

    /** One JSON object per line of comma-separated values. */
    private static JSONArray rows(String[] keys, String... lines) throws Exception {
        JSONArray array = new JSONArray();
        for (String line : lines) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < keys.length; i++) {
                // Values are taken by position from a fresh split, so none may contain a comma;
                // all are stored as strings, numbers included.
                row.put(keys[i], line.split(",")[i]);
            }
            array.put(row);
        }
        return array;
    }

    private static <T> List<String> names(List<T> list, Function<T, String> name) {
        List<String> names = new ArrayList<>();
        for (T o : list) {
            names.add(name.apply(o));
        }
        return names;
    }
}
