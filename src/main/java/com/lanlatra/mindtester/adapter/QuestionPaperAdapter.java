/*
 * Fills in the question-paper parts of DocumentAdapter: each item's name and image as the object
 * reports them, and the read fragment; the constructor passes all four arguments unchanged to the
 * superclass.
 */
package com.lanlatra.mindtester.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.lanlatra.mindtester.fragment.ReadQuestionPaperFragment;
import com.lanlatra.mindtester.object.QuestionPaperObject;

import java.util.List;

/**
 * Question papers: a tap opens ReadQuestionPaperFragment.
 */
public class QuestionPaperAdapter extends DocumentAdapter<QuestionPaperObject> {

    public QuestionPaperAdapter(Activity context, List<QuestionPaperObject> items, String language, String fragment) {
        super(context, items, language, fragment);
    }

    @Override
    String getName(QuestionPaperObject item) {
        return item.getName();
    }

    @Override
    String getImage(QuestionPaperObject item) {
        return item.getImage();
    }

    @Override
    Fragment newReadFragment() {
        // Returns a new fragment on every call, never a shared one.
        return new ReadQuestionPaperFragment();
    }
}
