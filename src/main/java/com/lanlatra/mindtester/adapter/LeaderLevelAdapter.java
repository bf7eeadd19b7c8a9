/*
 * Each row shows a localized label for the level's one-letter code. A tap writes the raw code, not
 * the label, to UniversalPreferences under KEY_LEADER_LEVEL and then hands a new fragment to
 * MainActivity.fragmentJump. Because the preference is written before the jump, it already holds
 * this level when the next fragment is created. The constructor's fragment string picks which
 * screen a tap opens.
 */
package com.lanlatra.mindtester.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.fragment.QuestionsFragment;
import com.lanlatra.mindtester.fragment.UserLeaderScoreFragment;
import com.lanlatra.mindtester.object.LeaderLevelObject;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.List;

/**
 * Lists a category's levels (B, I, E). A tap stores the level under "levelName" and opens the
 * quiz (from LeaderLevelFragment) or the level's leaderboard (from LeaderScoreLevelFragment).
 */
public class LeaderLevelAdapter extends RecyclerView.Adapter<LeaderLevelAdapter.ViewHolder> {
    private List<LeaderLevelObject> leaderLevelObjects;
    private String fragment;
    private Activity context;

    public LeaderLevelAdapter(Activity context, List<LeaderLevelObject> leaderLevelObjects, String fragment) {
        this.leaderLevelObjects = leaderLevelObjects;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_items_leaderlevel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LeaderLevelObject leaderLevelObject = leaderLevelObjects.get(position);
        if ("B".equals(leaderLevelObject.getName())) {
            holder.txt_leaderLevel_Name.setText(context.getString(R.string.txt_beginner));
        } else if ("I".equals(leaderLevelObject.getName())) {
            holder.txt_leaderLevel_Name.setText(context.getString(R.string.txt_intermediate));
        } else if ("E".equals(leaderLevelObject.getName())) {
            holder.txt_leaderLevel_Name.setText(context.getString(R.string.txt_expert));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The level is stored on every tap, even when the fragment string matches neither
                // screen below.
                UniversalPreferences.getInstance().put(CodeReUse.KEY_LEADER_LEVEL, leaderLevelObject.getName());
                // The fragment names are compared exactly. Any other value stores the level but
                // opens nothing, and a null fragment string throws here.
                if (fragment.equals("LeaderLevelFragment")) {
                    switchContent(new QuestionsFragment());
                } else if (fragment.equals("LeaderScoreLevelFragment")) {
                    switchContent(new UserLeaderScoreFragment());
                }
            }
        });
    }

    /**
     * Does nothing unless the context is a MainActivity. In that case the level stays stored but
     * the screen does not change.
     */
    public void switchContent(Fragment fragment) {
        if (context instanceof MainActivity) {
            MainActivity.fragmentJump(fragment);
        }
    }

    @Override
    public int getItemCount() {
        return leaderLevelObjects.size();
    }

    /**
     * A non-static inner class that caches the label view for its row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_leaderLevel_Name;

        ViewHolder(View view) {
            super(view);
            txt_leaderLevel_Name = view.findViewById(R.id.txt_leaderLevel_Name);
        }
    }
}
