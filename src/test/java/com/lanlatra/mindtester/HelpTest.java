/*
 * Opens Help from the navigation drawer and then presses back, checking the shown fragment, the
 * toolbar title and the drawer's checked item. Back must restore all three to the dashboard, not
 * only the fragment.
 */
package com.lanlatra.mindtester;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;

import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.fragment.DashBoardFragment;
import com.lanlatra.mindtester.fragment.HelpFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The drawer's Help item opens the help page; back returns to the dashboard. */
public class HelpTest extends AppTestBase {

    @Test
    public void drawerHelpOpensHelpPageAndBackReturnsToDashboard() throws Exception {
        MainActivity main = startMain(loggedInUser("Hema"));
        main.findViewById(R.id.btn_ok).performClick();
        NavigationView nav = main.findViewById(R.id.nav_view);
        Toolbar toolbar = main.findViewById(R.id.toolbar);

        nav.getMenu().performIdentifierAction(R.id.nav_help, 0);
        assertTrue(shownFragment(main) instanceof HelpFragment);
        assertEquals("Help", toolbar.getTitle().toString());

        main.onBackPressed();
        assertTrue(shownFragment(main) instanceof DashBoardFragment);
        assertEquals("Dashboard", toolbar.getTitle().toString());
        // The drawer's checked item must return to the dashboard too, so Help is no longer marked.
        assertEquals(R.id.nav_dashboard, nav.getCheckedItem().getItemId());
    }
}
