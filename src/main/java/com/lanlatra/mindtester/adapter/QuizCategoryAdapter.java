/*
 * Shows quiz categories as rows, each with a name in the chosen language and an image loaded from
 * the image host, and opens a level screen when a row is tapped. The fragment string given at
 * construction picks the row layout. Each time a row view is created, it also records in shared
 * preferences whether the list is on the dashboard. The language string picks which of the three
 * localized names each row shows and which one is saved on tap. A tap writes the category's table
 * name and shown name to preferences, then hands a new LeaderLevelFragment, built with no
 * arguments, to MainActivity.
 */
package com.lanlatra.mindtester.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.fragment.LeaderLevelFragment;
import com.lanlatra.mindtester.object.QuizCategoryObject;
import com.squareup.picasso.Picasso;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.List;

public class QuizCategoryAdapter extends RecyclerView.Adapter<QuizCategoryAdapter.ViewHolder> {
    /**
     * Rows to show, read by position; this adapter never adds to or removes from the list.
     */
    private List<QuizCategoryObject> quizCategoryObjects;
    /**
     * language must be exactly "English", "Hindi" or "Gujarati" for a name to be set or saved;
     * fragment is matched only against "DashBoardFragment" and "QuizCategoryFragment" when row
     * views are created.
     */
    private String language, fragment;
    /**
     * Used only for the MainActivity type check in switchContent.
     */
    private Activity context;

    public QuizCategoryAdapter(Activity context, List<QuizCategoryObject> quizCategoryObjects, String language, String fragment) {
        this.quizCategoryObjects = quizCategoryObjects;
        this.language = language;
        this.fragment = fragment;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;// inflating recycler item view
        // Runs once per inflated row view, not per bind. Both branches write the same key: true
        // with the dashboard layout, false with the full category layout.
        if (fragment.equals("DashBoardFragment")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_items_quizcategory_dash, parent, false);
            UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_BACK_ISDASHBOARD, true);
        }
        if (fragment.equals("QuizCategoryFragment")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_items_quizcategory, parent, false);
            UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_BACK_ISDASHBOARD, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener can capture it; every bind installs a new listener, so a
        // recycled holder always opens the item it currently shows.
        final QuizCategoryObject quizCategoryObject = quizCategoryObjects.get(position);
        if (language.equals("English")) {
            holder.txt_quizCategory_Name.setText(quizCategoryObject.getEn_name());
        } else if (language.equals("Hindi")) {
            holder.txt_quizCategory_Name.setText(quizCategoryObject.getHi_name());
        } else if (language.equals("Gujarati")) {
            holder.txt_quizCategory_Name.setText(quizCategoryObject.getGu_name());
        }
        // The URL is plain concatenation with no separator added, so any slash must come from the
        // host prefix or the image path; Picasso loads asynchronously into the row's image view.
        Picasso.get().load(ApiUrl.strHostImage + quizCategoryObject.getImage()).into(holder.img_quizCategory);

        holder.lv_quizCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The table name is stored for every language; the shown name under the second key
                // follows the same language switch as the row text.
                UniversalPreferences.getInstance().put(CodeReUse.KEY_QUIZ_CATE_TBLNAME, quizCategoryObject.getTblName());
                if (language.equals("English")) {
                    UniversalPreferences.getInstance().put(CodeReUse.KEY_QUIZ_CATE_TABLENAME, quizCategoryObject.getEn_name());
                } else if (language.equals("Hindi")) {
                    UniversalPreferences.getInstance().put(CodeReUse.KEY_QUIZ_CATE_TABLENAME, quizCategoryObject.getHi_name());
                } else if (language.equals("Gujarati")) {
                    UniversalPreferences.getInstance().put(CodeReUse.KEY_QUIZ_CATE_TABLENAME, quizCategoryObject.getGu_name());
                }
                switchContent(new LeaderLevelFragment());
            }
        });
    }

    /***************************************************************
     method used to change fragment
     @param fragment select fragment
     **************************************************************/
    public void switchContent(android.support.v4.app.Fragment fragment) {
        // Without an activity, a tap stops after the preference writes.
        if (context == null)
            return;

        // fragmentJump is static, so the activity instance is used only for this type check; under
        // any other activity no screen change happens.
        if (context instanceof MainActivity) {
            MainActivity.fragmentJump(fragment);
        }
    }

    @Override
    public int getItemCount() {
        return quizCategoryObjects.size();
    } // Returns the count of total  object .

    /**
     * Both item layouts feed this one holder, so each must give lv_quizCategory a LinearLayout
     * type.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_quizCategory;
        private TextView txt_quizCategory_Name;
        private LinearLayout lv_quizCategory;

        ViewHolder(View view) {
            super(view);
            lv_quizCategory = view.findViewById(R.id.lv_quizCategory);
            img_quizCategory = view.findViewById(R.id.img_quizCategory);
            txt_quizCategory_Name = view.findViewById(R.id.txt_quizCategory_Name);
        }
    }
}
