/*
 * Shows the static help screen inflated from fragment_help. It retitles the hosting MainActivity
 * in onCreate and, when its view is built, stores its own name as the active fragment in
 * UniversalPreferences.
 */
package com.lanlatra.mindtester.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.zookey.universalpreferences.UniversalPreferences;

public class HelpFragment extends Fragment {
    private static final String TAG = "HelpFragment";
    private View view;
    private boolean isLoading;
    private Activity act;
    private ResponseHandler responseHandler;

    public HelpFragment() {

    }

    /**
     * Returns a new fragment with no arguments; nothing is passed through a Bundle.
     */
    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getActivity is normally available for
        // the title change.
        switchTitle(getString(R.string.titleHelp));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_help, container, false);
        // Replaces any previously stored active fragment name with this class name each time the
        // view is recreated.
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "HelpFragment");
        act = getActivity();
        responseHandler = new ResponseHandler(act);
        return view;
    }

    /**
     * Silently skips the title change when detached or when the host is not MainActivity.
     */
    public void switchTitle(String title) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.switchTitle(title);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
