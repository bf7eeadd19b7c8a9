/*
 * Lists the questions a user answered wrongly, each with the chosen answer and the correct one.
 * When the view is built, it reads three parallel string lists from the fragment arguments, copies
 * them into arrays and joins them by index into WrongQuestionObject rows for a ListView adapter.
 * It also records itself as the active fragment in preferences, and its title is set once at
 * creation.
 */
package com.lanlatra.mindtester.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.adapter.WrongQuestionAdapter;
import com.lanlatra.mindtester.object.WrongQuestionObject;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.ArrayList;

public class WrongQuestionFragment extends Fragment {

    private static final String TAG = "WrongQuestionFragment";

    private Activity act;
    private View view;

    WrongQuestionAdapter wrongQuestionAdapter;
    ListView listView;
    /**
     * onCreateView replaces these three lists with the ones from the arguments. They are parallel,
     * so index i in each one describes the same question.
     */
    public ArrayList<String> wrongQuests = new ArrayList<String>();
    public ArrayList<String> selectedAnswers = new ArrayList<String>();
    public ArrayList<String> actualAnswers = new ArrayList<String>();

    private ArrayList<WrongQuestionObject> wrongQuestionObjects = new ArrayList<WrongQuestionObject>();

    public WrongQuestionFragment() {
        // Required empty public constructor
    }

    public static WrongQuestionFragment newInstance() {
        return new WrongQuestionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switchTitle(getString(R.string.titleWrongQuestion));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_wrong_question, container, false);
        // The TAG is stored on each view creation, in the same way as the other fragments that
        // write KEY_ACTIVE_FRAGMENT.
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, TAG);

        act = getActivity();

        listView = view.findViewById(R.id.listView1);
        // The fragment needs an arguments bundle with the keys wrongQuestions, selectedAnswer and
        // actualAnswer; with no bundle, getArguments() returns null and this line throws.
        wrongQuests = getArguments().getStringArrayList("wrongQuestions");
        selectedAnswers = getArguments().getStringArrayList("selectedAnswer");
        actualAnswers = getArguments().getStringArrayList("actualAnswer");

        // Each array is sized to its list, so toArray fills it in place and returns that same
        // array.
        String[] wrongQuest = new String[wrongQuests.size()];
        String[] selectedAns = new String[selectedAnswers.size()];
        String[] actualAns = new String[actualAnswers.size()];

        /*Convert ArrayList<String> to Array of String*/
        String[] mWQ = wrongQuests.toArray(wrongQuest);
        String[] mSAns = selectedAnswers.toArray(selectedAns);
        String[] mAAns = actualAnswers.toArray(actualAns);

        // The row list is a field that outlives the view, so it is cleared first to avoid
        // duplicate rows when the view is rebuilt.
        wrongQuestionObjects.clear();
        // The loop runs over the question count, so both answer lists must hold at least as many
        // entries, or it throws ArrayIndexOutOfBoundsException. For example, 2 questions with 2
        // answers in each list give 2 rows.
        for(int i = 0; i < mWQ.length; i++) {
            wrongQuestionObjects.add(new WrongQuestionObject(mWQ[i], mSAns[i], mAAns[i]));
        }

        wrongQuestionAdapter = new WrongQuestionAdapter(act, R.layout.recyclerview_items_wrongquestion, wrongQuestionObjects);
        listView.setAdapter(wrongQuestionAdapter);

        return view;
    }

    /**
     * Unlike the leaderboard fragment, this passes the title to MainActivity without a category
     * prefix.
     */
    public void switchTitle(String title) {
        if (getActivity() == null) {
            return;
        }

        Activity activity = getActivity();
        if( activity instanceof MainActivity) {
            ((MainActivity)getActivity()).switchTitle(title);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
