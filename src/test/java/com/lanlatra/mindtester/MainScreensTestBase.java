package com.lanlatra.mindtester;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.fragment.ScoreCardFragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the dashboard, quiz, score, leaderboard and back-navigation tests. */
abstract class MainScreensTestBase extends AppTestBase {

    /** Opens Main for the stored user, closes the day's reward and waits for the dashboard's categories. */
    protected static MainActivity dashboard(JSONObject user) throws Exception {
        MainActivity main = startMain(user);
        main.findViewById(R.id.btn_ok).performClick();
        RecyclerView categories = main.findViewById(R.id.rv_QuizCategory);
        waitFor(() -> count(categories) > 0);
        return main;
    }

    /** Leaves the screen for the score card and finds it again on the back stack, its view made anew. */
    protected static void leaveAndReturn(MainActivity main) {
        MainActivity.fragmentJump(new ScoreCardFragment());
        shownFragment(main);
        main.getSupportFragmentManager().popBackStackImmediate();
        shownFragment(main);
    }

    /** Opens the screen and, once its list is filled, leaves and finds it again: the list, fetched anew, holds the same rows once. */
    protected static void assertSameRowsWhenReturnedTo(MainActivity main, Fragment screen, int listId) throws Exception {
        MainActivity.fragmentJump(screen);
        RecyclerView rows = list(main, listId);
        waitFor(() -> count(rows) > 0);
        int shown = count(rows);
        leaveAndReturn(main);
        waitFor(() -> !MyUtils.progressDialog.isShowing());
        assertEquals(shown, count(list(main, listId)));
    }

    protected static void drawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(getMainLooper()).idle();
    }

    /** A view of the screen now shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T list(MainActivity main, int id) {
        return (T) shownFragment(main).getView().findViewById(id);
    }

    protected static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Lays the list out (the test window draws no frames) and returns its rows in order. */
    protected static List<View> rows(RecyclerView rv) {
        shadowOf(getMainLooper()).idle();
        int size = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        rv.measure(size, size);
        rv.layout(0, 0, 4000, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count(rv); i++) {
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    protected static List<String> texts(RecyclerView rv, int textId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(rv)) {
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps the row showing the text, on its view clickId (View.NO_ID: the row itself). */
    protected static void tap(RecyclerView rv, int textId, String text, int clickId) {
        View row = rows(rv).get(texts(rv, textId).indexOf(text));
        View target = row.findViewById(clickId);
        (target != null ? target : row).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
