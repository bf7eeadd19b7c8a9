/*
 * Shows a player's score for each difficulty level. A one-letter level code maps to a localized
 * label and an icon, and short scores are shown with a leading zero. Only the codes "B", "I" and
 * "E" are recognised, as beginner, intermediate and expert. The activity passed in supplies the
 * strings and drawables during binding.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.object.ScoreLevelObject;

import java.util.List;

public class ScoreLevelAdapter extends RecyclerView.Adapter<ScoreLevelAdapter.ViewHolder> {
    /**
     * Items in display order, each with a level code and the score as a string.
     */
    private List<ScoreLevelObject> scoreLevelObjects;
    /**
     * Needed during binding for string and drawable lookups, so it must be non-null whenever rows
     * are bound.
     */
    private Activity context;

    public ScoreLevelAdapter(Activity context, List<ScoreLevelObject> scoreLevelObjects) {
        this.scoreLevelObjects = scoreLevelObjects;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflating recycler item view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_items_scorelevel, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Text is built by concatenating a literal zero, which is why the lint warning is suppressed.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ScoreLevelObject scoreLevelObject = scoreLevelObjects.get(position);
        // Exact, case-sensitive match on the code; a code other than "B", "I" or "E" sets none of
        // the three views, so the row keeps what the holder last displayed.
        if (scoreLevelObject.getName().equals("B")) {
            // Pads only single-character scores: "7" becomes "07", while "12" and "123" are shown
            // as they are; an empty score is also shown unchanged.
            if (scoreLevelObject.getScore().length() == 1) {
                holder.txt_scoreLevel_Score.setText("0" + scoreLevelObject.getScore());
            } else {
                holder.txt_scoreLevel_Score.setText(scoreLevelObject.getScore());
            }
            holder.txt_scoreLevel_Name.setText(context.getString(R.string.txt_beginner));
            // The label comes from string resources, so it follows the device locale, not the
            // item's data.
            holder.img_scoreLevel.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_user));
        } else if (scoreLevelObject.getName().equals("I")) {
            // Same two-digit padding as the beginner branch.
            if (scoreLevelObject.getScore().length() == 1) {
                holder.txt_scoreLevel_Score.setText("0" + scoreLevelObject.getScore());
            } else {
                holder.txt_scoreLevel_Score.setText(scoreLevelObject.getScore());
            }
            holder.txt_scoreLevel_Name.setText(context.getString(R.string.txt_intermediate));
            holder.img_scoreLevel.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_student));
        } else if (scoreLevelObject.getName().equals("E")) {
            // Same two-digit padding as the other branches.
            if (scoreLevelObject.getScore().length() == 1) {
                holder.txt_scoreLevel_Score.setText("0" + scoreLevelObject.getScore());
            } else {
                holder.txt_scoreLevel_Score.setText(scoreLevelObject.getScore());
            }
            holder.txt_scoreLevel_Name.setText(context.getString(R.string.txt_expert));
            holder.img_scoreLevel.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_graduate));
        }
    }

    /***************************************************************
     method used to change fragment
     @param fragment select fragment
     **************************************************************/
    public void switchContent(android.support.v4.app.Fragment fragment) {
        // With no activity, nothing happens.
        if (context == null)
            return;

        // fragmentJump is static, so the activity is used only for the type check.
        if (context instanceof MainActivity) {
            MainActivity.fragmentJump(fragment);
        }
    }

    @Override
    public int getItemCount() {
        return scoreLevelObjects.size();
    } // Returns the count of total  object .

    /**
     * Holds one image and two text views found once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_scoreLevel;
        private TextView txt_scoreLevel_Score, txt_scoreLevel_Name;

        ViewHolder(View view) {
            super(view);
            img_scoreLevel = view.findViewById(R.id.img_scoreLevel);
            txt_scoreLevel_Name = view.findViewById(R.id.txt_scoreLevel_Name);
            txt_scoreLevel_Score = view.findViewById(R.id.txt_scoreLevel_Score);
        }
    }
}
