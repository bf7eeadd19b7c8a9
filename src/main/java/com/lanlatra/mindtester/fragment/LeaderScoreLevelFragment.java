/*
 * Shows the level list for leader scores within the category whose table name was saved in shared
 * preferences. onCreateView binds an adapter to the empty arrLeaderScoreLevel and calls
 * GetLeaderScoreLevel. That method posts the getLeaderLevel action with the table name and refills
 * the bound list from the response's data array. The request and row building match
 * LeaderLevelFragment; this screen differs in layout, title resource and the screen name given to
 * the adapter and preferences. Nothing is cached, so each new view fetches again.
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
import com.lanlatra.mindtester.adapter.LeaderLevelAdapter;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.connection.PendingID;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.object.LeaderLevelObject;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderScoreLevelFragment extends Fragment {


    private static final String TAG = LeaderScoreLevelFragment.class.getSimpleName();

    public static LeaderScoreLevelFragment newInstance() {

        return new LeaderScoreLevelFragment();
    }

    private View view;

    private RecyclerView rv_LeaderScoreLevel;

    private LeaderLevelAdapter leaderScoreLevelAdapter;

    /**
     * Kept for the fragment's life because the adapter holds a reference to it. Updates therefore
     * go through clear, add and notifyDataSetChanged.
     */
    private ArrayList<LeaderLevelObject> arrLeaderScoreLevel = new ArrayList<LeaderLevelObject>();

    private Activity act;

    private boolean isLoading;

    private LinearLayoutManager layoutManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // switchTitle later puts the stored category name in front of this title.
        switchTitle(getString(R.string.titleLeaderScoreLevel));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_leader_score_level, container, false);

        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "LeaderScoreLevelFragment");

        act = getActivity();

        rv_LeaderScoreLevel = view.findViewById(R.id.rv_LeaderScoreLevel);
        layoutManager = new LinearLayoutManager(getActivity());
        rv_LeaderScoreLevel.setLayoutManager(layoutManager);
        rv_LeaderScoreLevel.setHasFixedSize(true);
        // LeaderLevelAdapter is reused here, and the last argument tells it which screen created
        // it.
        leaderScoreLevelAdapter = new LeaderLevelAdapter(getActivity(), arrLeaderScoreLevel,"LeaderScoreLevelFragment");
        rv_LeaderScoreLevel.setAdapter(leaderScoreLevelAdapter);
        GetLeaderScoreLevel();
        return view;
    }


    private void GetLeaderScoreLevel() {
        // Allows one request per instance until a callback clears the flag.
        if (isLoading) return;
        isLoading = true;
        MyUtils.showProgress(act);
        JSONObject json = new JSONObject();
        try {
            json.put(ApiUrl.strParamAction, "getLeaderLevel");
            // With no category saved, the empty-string default is sent as the table name.
            json.put(ApiUrl.strParamTblName, UniversalPreferences.getInstance().get(CodeReUse.KEY_QUIZ_CATE_TBLNAME, ""));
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
                        // Callbacks can arrive after the fragment is removed. Stopping here avoids
                        // touching resources that need an attached fragment.
                        if (!isAdded()) return;
                        if (ResponseHandler.getBool(response, ApiUrl.strResult)) {

                            LeaderLevelObject leaderObject;

                            JSONArray level_score_array = ResponseHandler.getJSONArray(response, ApiUrl.strData);
                            // Done only in the success branch, so an error reply leaves the old
                            // rows visible.
                            arrLeaderScoreLevel.clear();

                            for (int i = 0; i < level_score_array.length(); i++) {
                                leaderObject = new LeaderLevelObject();

                                // If element i is not an object, the row is still added but
                                // setName has not run on it, so the row count always equals the
                                // array length.
                                try {
                                    leaderObject.setName(ResponseHandler.getString(level_score_array.getJSONObject(i), ApiUrl.STR_LEADERLEVEL_NAME));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                arrLeaderScoreLevel.add(leaderObject);
                            }
                            // A single notify after the loop refreshes all rows at once. An empty
                            // data array leaves the list empty.
                            leaderScoreLevelAdapter.notifyDataSetChanged();
                        } else if (response.has("message")) {
                            MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                        } else {
                            MyUtils.showAlertDialog(act, getString(R.string.error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The flag is reset before the attach check, so a failed request never blocks
                // later calls from this instance.
                isLoading = false;
                MyUtils.dismissProgress();
                if (!isAdded()) return;
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        // Same tag as LeaderLevelFragment, so starting either screen's request drops the other's
        // pending level request.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nLeaderLevel);
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjectRequest, PendingID.nLeaderLevel);
    }

    /**
     * A stored name "History" with title text T gives "History T". When no name is stored, the
     * title begins with a space.
     */
    public void switchTitle(String title) {
        if (getActivity() == null) {
            return;
        } else {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).switchTitle(UniversalPreferences.getInstance().get(CodeReUse.KEY_QUIZ_CATE_TABLENAME, "") + " " + title);
            }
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
