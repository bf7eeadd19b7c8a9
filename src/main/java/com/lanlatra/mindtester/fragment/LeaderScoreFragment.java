/*
 * Lists quiz categories for the leader-score screen, cached in a local store through
 * ResponseHandler. If the store holds any categories, they are shown straight away. Otherwise
 * GetQuizCategory fetches them, stores the data array and rereads the store, and that reread list
 * is what the adapter receives. A false result with no message shows no dialog, and an empty list
 * raises no notice.
 */
package com.lanlatra.mindtester.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.adapter.QuizCategoryListAdapter;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.connection.PendingID;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.object.ProfileObject;
import com.lanlatra.mindtester.object.QuizCategoryObject;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderScoreFragment extends Fragment {

    private static final String TAG = LeaderScoreFragment.class.getSimpleName();

    public static LeaderScoreFragment newInstance() {

        return new LeaderScoreFragment();
    }

    private View view;

    private RecyclerView rvLeaderScore;

    private QuizCategoryListAdapter quizCategoryListAdapter;

    /**
     * Each load swaps this for a new list from the store, and the adapter built alongside it holds
     * that new list.
     */
    private ArrayList<QuizCategoryObject> arrQuizCategory = new ArrayList<QuizCategoryObject>();

    private Activity act;

    private boolean isLoading;

    private LinearLayoutManager layoutManager;

    /**
     * Created in onCreateView from the host activity. It reads and writes the local category store
     * used here.
     */
    private ResponseHandler responseHandler;

    private ProfileObject profileObject;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Runs before the view exists, so the title is set through the host activity.
        switchTitle(getString(R.string.titleLeaderScore));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_leader_score, container, false);

        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "LeaderScoreFragment");

        act = getActivity();

        responseHandler = new ResponseHandler(act);

        profileObject = new StoreUserData().getUsers(act);

        rvLeaderScore = view.findViewById(R.id.rv_LeaderScore);
        layoutManager = new LinearLayoutManager(getActivity());
        rvLeaderScore.setLayoutManager(layoutManager);
        rvLeaderScore.setHasFixedSize(true);

        // Any stored category count above zero skips the request, so categories are fetched once
        // and then served locally.
        if (responseHandler.getQuizCategoryCount() == 0) {
            GetQuizCategory();
        } else {
            // Rows are picked by the profile language, which is also passed to the adapter along
            // with this screen's name.
            arrQuizCategory = responseHandler.getQuizCategory(profileObject.getLanguage());
            quizCategoryListAdapter = new QuizCategoryListAdapter(getActivity(), arrQuizCategory, profileObject.getLanguage(), "LeaderScoreFragment");
            rvLeaderScore.setAdapter(quizCategoryListAdapter);
        }
        return view;
    }

    public void switchTitle(String title) {
        if (getActivity() == null) {
            return;
        } else {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).switchTitle(title);
            }
        }
    }

    private void GetQuizCategory() {
        // A second call while a request is pending returns without showing another spinner.
        if (isLoading) return;
        isLoading = true;
        MyUtils.showProgress(act);
        JSONObject json = new JSONObject();
        try {
            json.put(ApiUrl.strParamAction, "getQuizCategory");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, json.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                ApiUrl.strHostName, json,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        isLoading = false;
                        MyUtils.dismissProgress();
                        MyUtils.Log(TAG, response.toString());
                        // Dismissal and the flag reset come before this check, so the spinner is
                        // closed even after the fragment leaves.
                        if (!isAdded()) return;

                        // Success stores the data array. A false result with a message shows that
                        // message, and one without a message falls through silently.
                        if (ResponseHandler.getBool(response, ApiUrl.strResult)) {
                            responseHandler.InsertQuizCategoryTable(ResponseHandler.getJSONArray(response, ApiUrl.strData));
                        } else if (response.has("message")) {
                            MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                        }

                        // Reread after every reply, so the adapter shows the store's contents
                        // whether or not the insert ran.
                        arrQuizCategory = responseHandler.getQuizCategory(profileObject.getLanguage());
                        quizCategoryListAdapter = new QuizCategoryListAdapter(getActivity(), arrQuizCategory, profileObject.getLanguage(), "LeaderScoreFragment");
                        rvLeaderScore.setAdapter(quizCategoryListAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Resetting the flag here lets the user reopen the screen and try again after a
                // network failure.
                isLoading = false;
                MyUtils.dismissProgress();
                if (!isAdded()) return;
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        // Uses the nQuizCategory tag, so a newer call drops any pending one under that tag before
        // queueing.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nQuizCategory);
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjectRequest, PendingID.nQuizCategory);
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
