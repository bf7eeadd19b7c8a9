/*
 * Lists question papers in a two-column grid, using the store behind ResponseHandler as a cache.
 * When the store holds no papers, onCreateView calls GetQuestionPaper, which posts
 * "getQuizCategory", inserts the returned array and then reads the list back. Otherwise the stored
 * list is read at once with no network call. Both paths query with the stored user's language and
 * false, and wrap the result in a QuestionPaperAdapter tagged "QuestionPaperFragment".
 */
package com.lanlatra.mindtester.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import com.lanlatra.mindtester.adapter.QuestionPaperAdapter;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.connection.PendingID;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.object.ProfileObject;
import com.lanlatra.mindtester.object.QuestionPaperObject;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionPaperFragment extends Fragment {

    private static final String TAG = QuestionPaperFragment.class.getSimpleName();

    private View view;
    private Activity act;
    private ProfileObject profileObject;
    /**
     * isLoading is true only while a fetch is in flight, so overlapping calls are dropped.
     */
    private boolean isLoading;
    private ResponseHandler responseHandler;

    /**
     * The list is replaced by each read from the store, never appended to.
     */
    private ArrayList<QuestionPaperObject> arrQuestionPaper = new ArrayList<>();
    private GridLayoutManager layoutManager;
    private RecyclerView rvQuestionPaper;
    private QuestionPaperAdapter questionPaperAdapter;

    public static QuestionPaperFragment newInstance() {
        return new QuestionPaperFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchTitle(getString(R.string.titleQuestionPapers));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_question_paper, container, false);
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "QuestionPaperFragment");

        act = getActivity();
        profileObject = new StoreUserData().getUsers(act);
        // The handler must exist before the count check and before the response callback, since
        // both use it.
        responseHandler = new ResponseHandler(act);

        rvQuestionPaper = view.findViewById(R.id.rv_QuestionPaper);
        // The second argument sets two columns per row.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        rvQuestionPaper.setLayoutManager(layoutManager);
        rvQuestionPaper.setHasFixedSize(true);

        // The server is contacted only when the store is empty, so cached papers are not refreshed
        // from this screen.
        if(responseHandler.getQuestionPapersCount() == 0) {
            GetQuestionPaper();
        } else {
            arrQuestionPaper = responseHandler.getQuestionPapers(profileObject.getLanguage(), false);
            questionPaperAdapter = new QuestionPaperAdapter(getActivity(), arrQuestionPaper, profileObject.getLanguage(), "QuestionPaperFragment");
            rvQuestionPaper.setAdapter(questionPaperAdapter);
        }

        return view;
    }

    // Update toolbar title
    public void switchTitle(String title) {
        // The title changes only while the fragment is attached to a MainActivity.
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            final MainActivity main = (MainActivity) getActivity();
            main.switchTitle(title);
        }
    }

    private void GetQuestionPaper() {
        if(isLoading) {
            return;
        }
        isLoading = true;
        MyUtils.showProgress(act);

        JSONObject params = new JSONObject();
        try {
            // Only the action is sent, with no user token.
            params.put(ApiUrl.strParamAction, "getQuizCategory");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, params.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, ApiUrl.strHostName, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isLoading = false;
                MyUtils.dismissProgress();
                MyUtils.Log(TAG, response.toString());
                // The flag and the progress are reset before this check, so they clear even when
                // the fragment is gone.
                if (!isAdded()) return;
                if (ResponseHandler.getBool(response, ApiUrl.strResult)) {

                    JSONArray arQuestionPapers = ResponseHandler.getJSONArray(response, ApiUrl.strQuestionPapers);
                    // Only a true result writes the returned papers into the store.
                    responseHandler.InsertQuestionPapersTable(arQuestionPapers);

                } else {
                    if(response.has("message")) {
                        MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                    } else {
                        MyUtils.showAlertDialog(act, getString(R.string.error));
                    }
                }
                // This read runs after both a true and a false result. A false result with an
                // empty store shows the server or generic error and then a second "data not found"
                // dialog.
                arrQuestionPaper = responseHandler.getQuestionPapers(profileObject.getLanguage(), false);
                if(arrQuestionPaper.size() == 0) {
                    MyUtils.showAlertDialog(act, getString(R.string.error_dataNotFound));
                }
                questionPaperAdapter = new QuestionPaperAdapter(getActivity(), arrQuestionPaper, profileObject.getLanguage(), "QuestionPaperFragment");
                // A fresh adapter is created on every reply rather than updating an existing one.
                rvQuestionPaper.setAdapter(questionPaperAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                MyUtils.dismissProgress();
                if (!isAdded()) return;
                // A network failure sets no adapter, so the grid stays empty until the view is
                // recreated.
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        // Pending requests tagged nQuestionPaper are cancelled first, so only the newest fetch can
        // deliver.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nQuestionPaper);
        MindtesterApplication.getInstance().addToRequestQueue(jsonRequest, PendingID.nQuestionPaper);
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
