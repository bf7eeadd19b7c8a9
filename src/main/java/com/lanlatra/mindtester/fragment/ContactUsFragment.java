/*
 * Shows the static contact screen inflated from fragment_contact_us. On creation it retitles the
 * hosting MainActivity, and each time its view is built it records its own name as the active
 * fragment in UniversalPreferences.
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
import com.zookey.universalpreferences.UniversalPreferences;

public class ContactUsFragment extends Fragment {
    private static final String TAG = "ContactUsFragment";
    private View view;
    private boolean isLoading;
    private Activity act;

    public ContactUsFragment() {

    }

    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after attachment, so getActivity is normally set here.
        switchTitle(getString(R.string.titleContactUs));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        // Overwrites whatever fragment name was stored before; the string matches this class name.
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "ContactUsFragment");
        act = getActivity();
        return view;
    }

    /**
     * Does nothing while detached or when hosted by any activity other than MainActivity, so the
     * title only changes there.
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
