/*
 * Shows the questions a player answered wrongly, one row each. Each row has the question, the
 * chosen answer and the correct answer, and each value is put after a localized label. Rows come
 * from the list given at construction, and the count is delegated to the ArrayAdapter that shares
 * that list.
 */
package com.lanlatra.mindtester.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.object.WrongQuestionObject;

import java.util.ArrayList;

public class WrongQuestionAdapter extends ArrayAdapter<WrongQuestionObject> {
    /**
     * The same list passed to the superclass, so getCount and getView read the same items.
     */
    private ArrayList<WrongQuestionObject> objects;

    public WrongQuestionAdapter(@NonNull Context context, int resource, @NonNull ArrayList<WrongQuestionObject> objects) {
        super(context, resource, objects);
        this.objects = objects;
    }

    @Override
    public int getCount() {
        // Delegates to ArrayAdapter, which counts the list given in the constructor.
        return super.getCount();
    }

    @SuppressLint({"SetTextI18n", "ViewHolder"})
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call rather than reusing convertView, which is why the
        // ViewHolder lint warning is suppressed.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.recyclerview_items_wrongquestion, null);

        TextView txt_question = view.findViewById(R.id.txt_question);
        TextView txt_questions_SelectedAns = view.findViewById(R.id.txt_questions_SelectedAns);
        TextView txt_questions_ActualAns = view.findViewById(R.id.txt_questions_ActualAns);

        // Each text is label, one space, then the value; for example the question label followed
        // by " " and the question text.
        txt_question.setText(getContext().getString(R.string.txt_question) + " " + objects.get(position).getQuestion());
        txt_questions_SelectedAns.setText(getContext().getString(R.string.txt_questions_SelectedAns) + " " + objects.get(position).getSelectedAnswer());
        txt_questions_ActualAns.setText(getContext().getString(R.string.txt_questions_ActualAns) + " " + objects.get(position).getActualAnswer());
        return view;
    }
}
