/*
 * Lists the languages a user can choose and keeps the stored choice highlighted. Each bind
 * compares the language saved through PrefManager with the row's name and picks a selected or
 * plain background. A tap on a row's text saves that text as the new language and refreshes every
 * row, so the highlight moves to the new choice.
 */
package com.lanlatra.mindtester.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.common.PrefManager;
import com.lanlatra.mindtester.object.UserLaguageObject;

import java.util.List;

public class UserLaguageAdapter extends RecyclerView.Adapter<UserLaguageAdapter.ViewHolder> {
    private List<UserLaguageObject> userLaguageObjects;
    /**
     * Created once from the activity in the constructor; it is both read for the current choice
     * and written on tap.
     */
    private PrefManager prefManager;
    private Activity context;

    public UserLaguageAdapter(Activity context, List<UserLaguageObject> userLaguageObjects) {
        this.userLaguageObjects = userLaguageObjects;
        prefManager = new PrefManager(context);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflating recycler item view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_items_userlaguage, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final UserLaguageObject userLaguageObject = userLaguageObjects.get(position);
        // Read once per bind to pick the background API.
        int sdk = Build.VERSION.SDK_INT;
        // Exact string match, so the stored value must be spelled like the item names; every row
        // whose name matches is highlighted.
        if (prefManager.getUserLaguage().equals(userLaguageObject.getName())) {
            holder.txt_userLaguage.setText(userLaguageObject.getName());
            // setBackground was added in Jelly Bean (API 16), so older devices use the deprecated
            // setBackgroundDrawable with the same drawable.
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                holder.lv_userLaguage.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.selected_edit_style));
            } else {
                holder.lv_userLaguage.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_edit_style));
            }
        } else {
            // Both branches set the background, because a recycled holder may still carry the
            // selected style from an earlier row.
            holder.txt_userLaguage.setText(userLaguageObject.getName());
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                holder.lv_userLaguage.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.edit_style));
            } else {
                holder.lv_userLaguage.setBackground(ContextCompat.getDrawable(context, R.drawable.edit_style));
            }

        }

        // Only the text view listens, so a tap on the padding of the surrounding layout does
        // nothing.
        holder.txt_userLaguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the displayed text, which bind set to the item's name, so the value stored
                // equals what the next comparison checks.
                prefManager.setUserLaguage(holder.txt_userLaguage.getText().toString());
                // A full refresh rebinds every row, removing the old highlight and drawing the new
                // one.
                notifyDataSetChanged(); // notify data to set color
            }
        });
    }

    @Override
    public int getItemCount() {
        return userLaguageObjects.size();
    } // Returns the count of total  object .

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_userLaguage;
        private LinearLayout lv_userLaguage;

        ViewHolder(View view) {
            super(view);
            lv_userLaguage = view.findViewById(R.id.lv_userLaguage);
            txt_userLaguage = view.findViewById(R.id.txt_userLaguage);
        }
    }
}
