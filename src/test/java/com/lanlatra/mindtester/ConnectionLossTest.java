/*
 * Drives the no-connection dialog by setting the active network in Robolectric's
 * ConnectivityManager shadow and broadcasting CONNECTIVITY_ACTION. The network helper sets the
 * state before it broadcasts and idles the main looper, so receivers read the new state when they
 * run. In one test, retry is pressed in the dialog; in the other, a later broadcast of the
 * returned network closes the dialog. Both then expect a new DashBoardFragment instance, checked
 * by identity against the one shown before the drop.
 */
package com.lanlatra.mindtester;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.fragment.DashBoardFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network drops -> no-connection dialog -> retry once connected reloads the dashboard. */
public class ConnectionLossTest extends AppTestBase {

    @Test
    public void droppedNetworkShowsDialogAndRetryWhenConnectedReloadsDashboard() throws Exception {
        MainActivity main = startMain(loggedInUser("Nila"));
        main.findViewById(R.id.btn_ok).performClick();
        // This fragment is the baseline: a reload must replace it with a different instance.
        Fragment dashboard = shownFragment(main);

        network(main, false);
        Dialog dialog = noConnectionDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.server_connection_positiveBtn).performClick();   // still offline: it stays
        // Idling lets any work posted by the retry run, so a dialog still showing is not just
        // waiting to be dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        // Only the shadow state changes here and nothing is broadcast, so the dialog can close
        // only through the retry click.
        setConnected(main, true);
        dialog.findViewById(R.id.server_connection_positiveBtn).performClick();
        Fragment shown = shownFragment(main);
        assertFalse(dialog.isShowing());
        assertTrue(shown instanceof DashBoardFragment);
        // assertNotSame shows that the dashboard was rebuilt rather than shown again.
        assertNotSame(dashboard, shown);
    }

    @Test
    public void networkComingBackClosesDialogOnALaterLaunch() throws Exception {
        loggedInUser("Omar");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView categories = first.get().findViewById(R.id.rv_QuizCategory);
        View reward = first.get().findViewById(R.id.reward_layout);
        // Waiting until the category adapter is set and the reward layout is visible means the
        // first launch has finished loading before it is torn down.
        waitFor(() -> categories.getAdapter() != null && reward.getVisibility() == View.VISIBLE);
        first.pause().stop().destroy();
        // The first launch stored the lists; a later launch is a new process (no progress dialog yet).
        setStatic(MyUtils.class, "progressDialog", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment dashboard = shownFragment(main);

        network(main, false);
        Dialog dialog = noConnectionDialog();
        assertTrue(dialog.isShowing());

        // No button is clicked: the broadcast alone must close the dialog and reload the
        // dashboard.
        network(main, true);                  // the receiver hears the network return
        Fragment shown = shownFragment(main);
        assertFalse(dialog.isShowing());
        assertTrue(shown instanceof DashBoardFragment);
        assertNotSame(dashboard, shown);
    }

    /** The host's part: the active network changes and the system broadcasts it. */
    private static void network(MainActivity main, boolean connected) {
        setConnected(main, connected);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setConnected(MainActivity main, boolean connected) {
        // Builds a Wi-Fi NetworkInfo whose detailed and coarse states match, both CONNECTED or
        // both DISCONNECTED, with subtype 0 and marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Both the activity's and the application's ConnectivityManager shadows get the same info,
        // since the service can be looked up from either context.
        for (Context c : new Context[]{main, RuntimeEnvironment.getApplication()}) {
            shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        }
    }

    /** The dialog built from server_down_dialog_layout. */
    private static Dialog noConnectionDialog() {
        // Finds the dialog by its retry button rather than taking the latest dialog, since it need
        // not be the most recent one shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.server_connection_positiveBtn) != null) {
                return d;
            }
        }
        // assertNotNull on a literal null always fails with this message; the return after it is
        // never reached and is there for the compiler.
        assertNotNull("no-connection dialog not shown", null);
        return null;
    }
}
