/*
 * Shows the level list for a quiz category whose table name was saved in shared preferences
 * earlier. onCreateView binds an adapter to the empty arrLeaderLevel and then calls
 * GetLeaderLevel. GetLeaderLevel posts the table name and, on success, refills that same list from
 * the response before notifying the adapter. Nothing is cached locally, so every new view asks the
 * server again. The isLoading flag stops overlapping requests from the same instance.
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

public class LeaderLevelFragment extends Fragment {


    private static final String TAG = LeaderLevelFragment.class.getSimpleName();

    public static LeaderLevelFragment newInstance() {

        return new LeaderLevelFragment();
    }

    private View view;

    private RecyclerView rv_LeaderLevel;

    private LeaderLevelAdapter leaderLevelAdapter;

    /**
     * The adapter holds this exact list, so it must be cleared and refilled in place. Assigning a
     * new list here would leave the adapter showing the old one.
     */
    private ArrayList<LeaderLevelObject> arrLeaderLevel = new ArrayList<LeaderLevelObject>();

    private Activity act;

    private boolean isLoading;

    private LinearLayoutManager layoutManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The title goes through the host activity, which switchTitle prefixes with the stored
        // category name.
        switchTitle(getString(R.string.titleLevel));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_leader_level, container, false);

        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "LeaderLevelFragment");

        act = getActivity();

        rv_LeaderLevel = view.findViewById(R.id.rv_LeaderLevel);
        layoutManager = new LinearLayoutManager(getActivity());
        rv_LeaderLevel.setLayoutManager(layoutManager);
        rv_LeaderLevel.setHasFixedSize(true);
        // Bound while the list is still empty, so the screen shows no rows until the response
        // arrives.
        leaderLevelAdapter = new LeaderLevelAdapter(getActivity(), arrLeaderLevel,"LeaderLevelFragment");
        rv_LeaderLevel.setAdapter(leaderLevelAdapter);
        GetLeaderLevel();
        return view;
    }


    private void GetLeaderLevel() {
        if (isLoading) return;
        isLoading = true;
        MyUtils.showProgress(act);
        JSONObject json = new JSONObject();
        try {
            json.put(ApiUrl.strParamAction, "getLeaderLevel");
            // If the preference is missing, an empty table name is sent and the request still goes
            // out.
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
                        // The flag and spinner are reset before this check, so they are cleared
                        // even if the fragment has left the screen.
                        if (!isAdded()) return;
                        if (ResponseHandler.getBool(response, ApiUrl.strResult)) {

                            LeaderLevelObject leaderObject;

                            // Each element of the data array becomes one row holding only its
                            // name: an array of three objects gives three rows.
                            JSONArray level_array = ResponseHandler.getJSONArray(response, ApiUrl.strData);
                            // Cleared only on success, so a failed reply leaves the earlier rows
                            // on screen.
                            arrLeaderLevel.clear();

                            for (int i = 0; i < level_array.length(); i++) {
                                leaderObject = new LeaderLevelObject();

                                // If element i is not an object, the exception is printed and the
                                // row is still added without its name, so the row count matches
                                // the array length.
                                try {
                                    leaderObject.setName(ResponseHandler.getString(level_array.getJSONObject(i), ApiUrl.STR_LEADERLEVEL_NAME));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                arrLeaderLevel.add(leaderObject);
                            }
                            leaderLevelAdapter.notifyDataSetChanged();
                        } else if (response.has("message")) {
                            MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                        } else {
                            MyUtils.showAlertDialog(act, getString(R.string.error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Handles network and parse failures. The flag is reset before the attach check so
                // a later call can retry.
                isLoading = false;
                MyUtils.dismissProgress();
                if (!isAdded()) return;
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        // PendingID.nLeaderLevel is also used by LeaderScoreLevelFragment, so queueing here also
        // drops a pending request from that screen.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nLeaderLevel);
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjectRequest, PendingID.nLeaderLevel);
    }

    public void switchTitle(String title) {
        if (getActivity() == null) {
            return;
        } else {
            // Prefixes the stored category name: a stored "Science" and title "Levels" read
            // "Science Levels". With nothing stored, the title starts with a space.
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
