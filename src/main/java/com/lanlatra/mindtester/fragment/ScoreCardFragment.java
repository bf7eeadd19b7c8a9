/*
 * Shows a score menu with two tappable rows: one opens the user's own scores in ScoreFragment, the
 * other opens the leaderboard in LeaderScoreFragment. Both rows navigate through MainActivity's
 * static fragmentJump. On view creation the screen's name is stored as the active fragment, and
 * the title is set in onCreate.
 */
package com.lanlatra.mindtester.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.zookey.universalpreferences.UniversalPreferences;

public class ScoreCardFragment extends Fragment {

    private final static String TAG = "ScoreCardFragment";
    private View view;
    private Activity act;
    private boolean isLoading;
    private ResponseHandler responseHandler;
    private LinearLayout layout_yourscore, layout_leaderboard;

    public static ScoreCardFragment newInstance() {
        return new ScoreCardFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchTitle(getString(R.string.titleScoreCard));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_score_card, container, false);
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "ScoreCardFragment");
        act = getActivity();
        responseHandler = new ResponseHandler(act);
        layout_yourscore = view.findViewById(R.id.layout_yourscore);
        layout_leaderboard = view.findViewById(R.id.layout_leaderboard);

        // Each tap builds a fresh ScoreFragment rather than reusing an earlier instance.
        layout_yourscore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchContent(new ScoreFragment());
            }
        });
        // Each tap builds a fresh LeaderScoreFragment in the same way.
        layout_leaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchContent(new LeaderScoreFragment());
            }
        });
        return view;
    }

    public void switchTitle(String title) {
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).switchTitle(title);
        }
    }

    /**
     * Does nothing until onCreateView has set act, or when the host is not MainActivity.
     */
    public void switchContent(Fragment fragment) {
        if (act == null) {
            return;
        }
        if (act instanceof MainActivity) {
            MainActivity.fragmentJump(fragment);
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
