/*
 * Plugs KnowledgeBookObject into DocumentAdapter by returning the book's name, its image path and
 * a reader fragment. The row layout, image loading and tap navigation all stay in the base class.
 */
package com.lanlatra.mindtester.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.lanlatra.mindtester.fragment.ReadKnowledgeBookFragment;
import com.lanlatra.mindtester.object.KnowledgeBookObject;

import java.util.List;

/**
 * Knowledge books: a tap opens ReadKnowledgeBookFragment.
 */
public class KnowledgeBookAdapter extends DocumentAdapter<KnowledgeBookObject> {

    public KnowledgeBookAdapter(Activity context, List<KnowledgeBookObject> items, String language, String fragment) {
        super(context, items, language, fragment);
    }

    @Override
    String getName(KnowledgeBookObject item) {
        return item.getName();
    }

    @Override
    String getImage(KnowledgeBookObject item) {
        return item.getImage();
    }

    @Override
    Fragment newReadFragment() {
        // Returns a new instance on every call, so each tap's "DATA" argument goes to its own
        // fragment.
        return new ReadKnowledgeBookFragment();
    }
}
