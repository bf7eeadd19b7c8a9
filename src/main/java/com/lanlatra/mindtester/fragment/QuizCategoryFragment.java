/*
 * Shows the quiz categories as a two-column grid, served from a local table when it already holds
 * rows and fetched from the server only when it is empty. The server path posts a Volley request,
 * inserts the returned rows into the local table through ResponseHandler, and reads them back. The
 * list is filtered by the profile's language before the adapter is built. Both paths hand the
 * adapter the same language and the source name "QuizCategoryFragment".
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
import com.lanlatra.mindtester.adapter.QuizCategoryAdapter;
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

public class QuizCategoryFragment extends Fragment {

    private static final String TAG = "QuizCategoryFragment";
    private Activity act;
    private boolean isLoading;
    private View view;
    private GridLayoutManager layoutManager;
    private RecyclerView rvQuizCategory;
    private QuizCategoryAdapter quizCategoryAdapter;
    /**
     * Replaced on each load with the language-filtered list read from the local table.
     */
    private ArrayList<QuizCategoryObject> arrQuizCategory = new ArrayList<>();
    private ResponseHandler responseHandler;
    private ProfileObject profileObject;

    public static QuizCategoryFragment newInstance() {
        return new QuizCategoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title carries no category prefix here, unlike the questions screen.
        switchTitle(getString(R.string.titleQuizCategory));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_quiz_category, container, false);
        // Records this screen as the active one in preferences.
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "QuizCategoryFragment");
        act = getActivity();
        profileObject = new StoreUserData().getUsers(act);

        responseHandler = new ResponseHandler(act);

        rvQuizCategory = view.findViewById(R.id.rv_QuizCategory);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        rvQuizCategory.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not alter its own size, letting it skip
        // relayout on item changes.
        rvQuizCategory.setHasFixedSize(true);

        // A non-empty local table is used as is; no request refreshes it while it has rows.
        if (responseHandler.getQuizCategoryCount() == 0) {
            GetQuizCategory();
        } else {
            // Only categories for the profile's language are shown; the adapter also gets the
            // language and this screen's name.
            arrQuizCategory = responseHandler.getQuizCategory(profileObject.getLanguage());
            quizCategoryAdapter = new QuizCategoryAdapter(getActivity(), arrQuizCategory, profileObject.getLanguage(), "QuizCategoryFragment");
            rvQuizCategory.setAdapter(quizCategoryAdapter);
        }
        return view;
    }

    /**
     * Unlike the questions screen, the title is set as given, with nothing prefixed.
     */
    public void switchTitle(String aTitle) {
        if (getActivity() == null)
            return;
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.switchTitle(aTitle);
        }
    }

    /**
     * isLoading keeps overlapping calls from sending a second request; it is reset in both
     * listeners.
     */
    private void GetQuizCategory() {
        if (isLoading)
            return;
        isLoading = true;
        MyUtils.showProgress(act);
        JSONObject jsonObject = new JSONObject();

        try {
            // The category request carries only the action name, no language or filter.
            jsonObject.put(ApiUrl.strParamAction, "getQuizCategory");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyUtils.Log(TAG, jsonObject.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ApiUrl.strHostName, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Flag and progress dialog are cleared before the isAdded check, so a
                        // detached fragment still releases them.
                        isLoading = false;
                        MyUtils.dismissProgress();
                        MyUtils.Log(TAG, response.toString());
                        if (!isAdded()) return;

                        if (ResponseHandler.getBool(response, ApiUrl.strResult)) {
                            // Server rows go into the local table, which is then the only source
                            // the grid reads from.
                            responseHandler.InsertQuizCategoryTable(ResponseHandler.getJSONArray(response, ApiUrl.strData));
                        } else {
                            if (response.has("message"))
                                MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                            else
                                MyUtils.showAlertDialog(act, getString(R.string.error));
                        }
                        // Runs after both a true and a false result, so on failure the grid shows
                        // whatever the local table already holds, which is empty on the first
                        // load.
                        arrQuizCategory = responseHandler.getQuizCategory(profileObject.getLanguage());
                        quizCategoryAdapter = new QuizCategoryAdapter(getActivity(), arrQuizCategory, profileObject.getLanguage(), "QuizCategoryFragment");
                        rvQuizCategory.setAdapter(quizCategoryAdapter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                        MyUtils.dismissProgress();
                        if (!isAdded()) return;
                        // A network failure sets no adapter, so the grid stays empty behind the
                        // error dialog.
                        MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
                    }
                });

        // Adding request to request queue
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nQuizCategory);
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjectRequest, PendingID.nQuizCategory);
    }

    /**
     * Android recreates fragments through this public no-argument constructor.
     */
    public QuizCategoryFragment() {
        // Required empty public constructor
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
