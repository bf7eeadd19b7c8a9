/*
 * Shows a leaderboard in which the first three positions get their own gold, silver and bronze
 * layouts and later positions a normal one. The signed-in user's profile is loaded once in the
 * constructor, and its unique token is matched against each row to highlight that user. Tapping
 * any other user's row stores that user's token and a false own-profile flag in shared
 * preferences. It then hands a new ProfileFragment to MainActivity. getItemViewType and
 * onCreateViewHolder share the type numbers 1 to 4, so they must change together.
 */
package com.lanlatra.mindtester.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.fragment.ProfileFragment;
import com.lanlatra.mindtester.object.ProfileObject;
import com.lanlatra.mindtester.object.UserLeaderScoreObject;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.List;

public class UserLeaderScoreAdapter extends RecyclerView.Adapter<UserLeaderScoreAdapter.ViewHolder> {
    /**
     * Rows in rank order; a row's position alone decides its medal layout.
     */
    private List<UserLeaderScoreObject> userLeaderScoreObjects;
    private Activity context;
    /**
     * Loaded once at construction, so a later change of signed-in user is not seen until a new
     * adapter is built.
     */
    private ProfileObject profileObject;

    public UserLeaderScoreAdapter(Activity context, List<UserLeaderScoreObject> userLeaderScoreObjects) {
        this.userLeaderScoreObjects = userLeaderScoreObjects;
        this.context = context;
        // Every bind and tap calls getUniqueToken on this object without a null check.
        profileObject = new StoreUserData().getUsers(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types come from getItemViewType: 1, 2 and 3 for positions 0 to 2; anything else, for
        // example 4 at position 5, gets the normal layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_items_scorelevel_gold, parent, false);
            return new ViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_items_scorelevel_silver, parent, false);
            return new ViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_items_scorelevel_bronze, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_items_scorelevel_normal, parent, false);
            return new ViewHolder(view);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(UserLeaderScoreAdapter.ViewHolder holder, int position) {
        final UserLeaderScoreObject userLeaderScoreObject = userLeaderScoreObjects.get(position);
        holder.scorelevel_userName.setText(userLeaderScoreObject.getUserName());
        // Single-character scores get a leading zero: "5" shows as "05", while "42" and "100" are
        // unchanged.
        if (userLeaderScoreObject.getScore().length() == 1) {
            holder.scorelevel_score.setText("0" + userLeaderScoreObject.getScore());
        } else {
            holder.scorelevel_score.setText(userLeaderScoreObject.getScore());
        }

        // Compares tokens rather than names, so two users with the same name are still told apart.
        if (profileObject.getUniqueToken().equals(userLeaderScoreObject.getUniqueToken())) {
            holder.scorelevel_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.scorelevel_userName.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.scorelevel_score.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            // All three colours are reset here because holders are recycled; without this, a row
            // reusing the highlighted holder would keep the accent colours.
            holder.scorelevel_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.scorelevel_userName.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.scorelevel_score.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // A new listener is installed on every bind, so the captured row always matches the
        // displayed one.
        holder.scorelevel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping your own row does nothing.
                if (!profileObject.getUniqueToken().equals(userLeaderScoreObject.getUniqueToken())) {
                    // The false flag and the tapped user's token are written before the switch, so
                    // both are in preferences when the new ProfileFragment is handed over.
                    UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_USER_PROFILE, false);
                    UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_USER_UNIQUETOKEN, userLeaderScoreObject.getUniqueToken());
                    switchContent(new ProfileFragment());
                }
            }
        });
    }

    /***************************************************************
     method used to change fragment
     @param fragment select fragment
     **************************************************************/
    public void switchContent(android.support.v4.app.Fragment fragment) {
        // No activity means the tap ends after the preference writes.
        if (context == null)
            return;

        // fragmentJump is static; the activity is only checked for type.
        if (context instanceof MainActivity) {
            MainActivity.fragmentJump(fragment);
        }
    }

    @Override
    public int getItemCount() {
        return userLeaderScoreObjects.size();
    } //  Returns the count of total  object .

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to 1, 1 to 2, 2 to 3, and every later position to 4; with fewer than
        // three rows, only the leading medal types appear.
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            return 2;
        } else if (position == 2) {
            return 3;
        } else {
            return 4;
        }
    }

    /*class to initial view*/
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView scorelevel_userName, scorelevel_score;
        private RelativeLayout scorelevel_layout;

        /**
         * Every layout variant must define these three ids with the declared view types, since all
         * four share this holder.
         */
        ViewHolder(View view) {
            super(view);
            scorelevel_layout = view.findViewById(R.id.scorelevel_layout);
            scorelevel_userName = view.findViewById(R.id.scorelevel_userName);
            scorelevel_score = view.findViewById(R.id.scorelevel_score);
        }
    }
}
