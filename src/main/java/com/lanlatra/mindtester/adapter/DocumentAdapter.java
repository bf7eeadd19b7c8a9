/*
 * Shared base for the paper and book lists. Each subclass supplies the display name, the image
 * path and a new reader fragment for its item type, and this class inflates the row, binds the
 * text and image, and wires the tap. The row layout is chosen from the fragment string given at
 * construction. Creating a row also writes KEY_ACTIVE_BACK_ISDASHBOARD to UniversalPreferences,
 * which is state shared across the app. A tap navigates through the static
 * MainActivity.fragmentJump, and only when the context is a MainActivity.
 */
package com.lanlatra.mindtester.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.squareup.picasso.Picasso;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.List;

/**
 * Rows of question papers or knowledge books by name and image. A tap opens the item's reader
 * with the item as the "DATA" argument.
 */
abstract class DocumentAdapter<T extends Parcelable> extends RecyclerView.Adapter<DocumentAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference, so the rows reflect later changes to it once the
     * adapter is notified.
     */
    private List<T> items;
    private String fragment;
    private Activity context;

    /**
     * fragment is "DashBoardFragment" (carousel row) or the list screen's name (grid row). The
     * items are already those of the profile's language, so language picks nothing here.
     */
    DocumentAdapter(Activity context, List<T> items, String language, String fragment) {
        this.items = items;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Every value other than "DashBoardFragment" gets the grid layout. A null fragment string
        // throws here.
        if (fragment.equals("DashBoardFragment")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_items_paperbook_dash, parent, false);
            // The flag is written each time a row is created rather than once per adapter, so
            // whichever adapter last created rows decides its value.
            UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_BACK_ISDASHBOARD, true);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_items_paperbook, parent, false);
            UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_BACK_ISDASHBOARD, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final T item = items.get(position);
        holder.txt_item_Name.setText(getName(item));
        // The URL is strHostImage followed directly by the item's image path, with no separator
        // added here. Picasso loads it asynchronously into this holder's view.
        Picasso.get().load(ApiUrl.strHostImage + getImage(item)).into(holder.img_item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment is built on every tap, so each reader gets its own arguments
                // bundle holding this row's item.
                Fragment readFragment = newReadFragment();
                Bundle args = new Bundle();
                args.putParcelable("DATA", item);
                readFragment.setArguments(args);
                // When the host is not a MainActivity, the fragment is built but never shown.
                if (context instanceof MainActivity) {
                    MainActivity.fragmentJump(readFragment);
                }
            }
        });
    }

    /**
     * The subclass hooks supply the row's text, the image path that is appended to strHostImage,
     * and a fresh reader fragment that receives the item under "DATA".
     */
    abstract String getName(T item);

    abstract String getImage(T item);

    abstract Fragment newReadFragment();

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the two views once per row view, so binding a recycled row does not call
     * findViewById again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_item;
        private TextView txt_item_Name;

        ViewHolder(View view) {
            super(view);
            img_item = view.findViewById(R.id.img_item);
            txt_item_Name = view.findViewById(R.id.txt_item_Name);
        }
    }
}
