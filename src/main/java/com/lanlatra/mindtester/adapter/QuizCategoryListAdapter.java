/*
 * Shows quiz categories as one-layout rows, with a localized name and a network image, and routes
 * a tap to one of two score screens. The language string chooses which of three localized names is
 * shown and saved. The fragment string chooses the target screen. A tap first writes the
 * category's table name and shown name to shared preferences. It then hands a new, argument-free
 * fragment to MainActivity, so the choice of category travels only through those preference keys.
 */
package com.lanlatra.mindtester.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.fragment.LeaderScoreLevelFragment;
import com.lanlatra.mindtester.fragment.ScoreLevelFragment;
import com.lanlatra.mindtester.object.QuizCategoryObject;
import com.squareup.picasso.Picasso;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.List;

public class QuizCategoryListAdapter extends RecyclerView.Adapter<QuizCategoryListAdapter.ViewHolder> {
    /**
     * Rows to show, read by position and left unchanged by this adapter.
     */
    private List<QuizCategoryObject> quizCategoryObjects;
    /**
     * language must be "English", "Hindi" or "Gujarati" for a name to be set or saved; fragment
     * decides the tap target, where "ScoreFragment" gives ScoreLevelFragment and any other value
     * gives LeaderScoreLevelFragment.
     */
    private String language, fragment;
    private Activity context;

    public QuizCategoryListAdapter(Activity context, List<QuizCategoryObject> quizCategoryObjects, String language, String fragment) {
        this.quizCategoryObjects = quizCategoryObjects;
        this.language = language;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;// inflating recycler item view
        // Every row uses the same layout, so unlike the dashboard adapter no preference flag is
        // written here.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_items_quizcategorylist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the listener below can capture it; rebinding a recycled holder replaces the
        // listener, so a tap always uses the item now shown.
        final QuizCategoryObject quizCategoryObject = quizCategoryObjects.get(position);

        if (language.equals("English")) {
            holder.txt_quizCategory_Name.setText(quizCategoryObject.getEn_name());
        } else if (language.equals("Hindi")) {
            holder.txt_quizCategory_Name.setText(quizCategoryObject.getHi_name());
        } else if (language.equals("Gujarati")) {
            holder.txt_quizCategory_Name.setText(quizCategoryObject.getGu_name());
        }
        // Host prefix and image path are joined with no separator added.
        Picasso.get().load(ApiUrl.strHostImage + quizCategoryObject.getImage()).into(holder.img_quizCategory);

        holder.lv_quizCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored under both keys before the screen switch, so the values are in
                // preferences before the new fragment is handed over.
                UniversalPreferences.getInstance().put(CodeReUse.KEY_QUIZ_CATE_TBLNAME, quizCategoryObject.getTblName());
                if (language.equals("English")) {
                    UniversalPreferences.getInstance().put(CodeReUse.KEY_QUIZ_CATE_TABLENAME, quizCategoryObject.getEn_name());
                } else if (language.equals("Hindi")) {
                    UniversalPreferences.getInstance().put(CodeReUse.KEY_QUIZ_CATE_TABLENAME, quizCategoryObject.getHi_name());
                } else if (language.equals("Gujarati")) {
                    UniversalPreferences.getInstance().put(CodeReUse.KEY_QUIZ_CATE_TABLENAME, quizCategoryObject.getGu_name());
                }

                // Exact, case-sensitive match: "ScoreFragment" opens ScoreLevelFragment; for
                // example "LeaderFragment" or an empty string falls to LeaderScoreLevelFragment.
                if (fragment.equals("ScoreFragment")) {
                    switchContent(new ScoreLevelFragment());
                } else {
                    switchContent(new LeaderScoreLevelFragment());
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
        return quizCategoryObjects.size();
    } // Returns the count of total  object .

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_quizCategory;
        private TextView txt_quizCategory_Name;
        /**
         * The clickable container here is a RelativeLayout, so the list item layout must declare
         * lv_quizCategory with that type.
         */
        private RelativeLayout lv_quizCategory;

        ViewHolder(View view) {
            super(view);
            lv_quizCategory = view.findViewById(R.id.lv_quizCategory);
            img_quizCategory = view.findViewById(R.id.img_quizCategory);
            txt_quizCategory_Name = view.findViewById(R.id.txt_quizCategory_Name);
        }
    }
}
