/*
 * Shows a leaderboard of user scores for the quiz category table and leader level stored in
 * preferences. When the view is built, the fragment records itself as the active fragment, loads
 * the stored user profile and binds an adapter to a list it owns, then posts one JSON request to
 * the host. The success listener refills that list in place and notifies the adapter, and a
 * failure shows an alert. The isLoading flag stops requests from overlapping, and any earlier
 * request pending under the same id is cancelled before the new one is queued.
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
import com.lanlatra.mindtester.adapter.UserLeaderScoreAdapter;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.connection.PendingID;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.object.ProfileObject;
import com.lanlatra.mindtester.object.UserLeaderScoreObject;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLeaderScoreFragment extends Fragment {

    /**
     * TAG is both the log tag and the value written under KEY_ACTIVE_FRAGMENT in onCreateView.
     */
    private static final String TAG = "UserLeaderScoreFragment";

    private Activity act;
    private View view;
    private RecyclerView rv_UserLeaderScore;
    private LinearLayoutManager layoutManager;

    private UserLeaderScoreAdapter userLeaderScoreAdapter;
    /**
     * The adapter holds this same list object, so responses must clear and refill it rather than
     * assign a new list, or the adapter would keep showing the old rows.
     */
    private ArrayList<UserLeaderScoreObject> arrUserLeaderScore = new ArrayList<>();

    /**
     * True from the start of GetUserLeaderScore until either Volley listener runs; while it is
     * set, further calls return at once.
     */
    private boolean isLoading;

    private ProfileObject profileObject;

    public UserLeaderScoreFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored and no arguments bundle is attached.
     */
    public static UserLeaderScoreFragment newInstance(String param1, String param2) {
        return new UserLeaderScoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // switchTitle puts the stored category table name in front of this title in MainActivity.
        switchTitle(getString(R.string.titleLeaderScoreLevel));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_user_leader_score, container, false);
        // This is written on every view creation, so the stored value always names the fragment
        // whose view was built last.
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, TAG);

        act = getActivity();

        /*Get User Info*/
        StoreUserData userData = new StoreUserData();
        // profileObject must be set here before GetUserLeaderScore runs, because the request body
        // reads its language.
        profileObject = userData.getUsers(act);

        /*Init RecyclerView*/
        rv_UserLeaderScore = view.findViewById(R.id.rv_UserLeaderScore);
        layoutManager = new LinearLayoutManager(getActivity());

        rv_UserLeaderScore.setLayoutManager(layoutManager);
        // The adapter's content changes do not change the RecyclerView's own size, so it can skip
        // relayout when only the rows change.
        rv_UserLeaderScore.setHasFixedSize(true);

        userLeaderScoreAdapter = new UserLeaderScoreAdapter(getActivity(), arrUserLeaderScore);
        rv_UserLeaderScore.setAdapter(userLeaderScoreAdapter);

        /*Execute Get Leader Score*/
        GetUserLeaderScore();

        return view;
    }

    private void GetUserLeaderScore() {
        // A second call while a request is in flight is dropped rather than queued.
        if(isLoading) return;
        isLoading = true;

        // Both listeners dismiss this progress indicator, so every path that sends a request also
        // closes it.
        MyUtils.showProgress(act);

        JSONObject body = new JSONObject();
        try {
            body.put(ApiUrl.strParamAction, "getUserScoreData");
            // Missing preferences fall back to empty strings, so the request is still sent with
            // empty table and category values.
            body.put(ApiUrl.strParamTblName, UniversalPreferences.getInstance().get(CodeReUse.KEY_QUIZ_CATE_TBLNAME, ""));
            body.put(ApiUrl.strParamCategory, UniversalPreferences.getInstance().get(CodeReUse.KEY_LEADER_LEVEL, ""));
            body.put(ApiUrl.strParamLanguage, profileObject.getLanguage());
        } catch (JSONException e) {
            // A JSONException is only printed, and the request still goes out with whatever fields
            // were put before the failure.
            e.printStackTrace();
        }
        MyUtils.Log(TAG, body.toString());

        // Make a request to the url
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, ApiUrl.strHostName, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The flag is reset and the progress indicator closed before the isAdded
                        // check, so both happen even if the fragment was removed while the request
                        // ran.
                        isLoading = false;
                        MyUtils.dismissProgress();
                        MyUtils.Log(TAG, response.toString());
                        // Past this point the code uses resources and the activity for dialogs,
                        // which need the fragment to be attached.
                        if (!isAdded()) return;

                        if(ResponseHandler.getBool(response, ApiUrl.strResult)) {
                            JSONArray array = ResponseHandler.getJSONArray(response, ApiUrl.strData);
                            // The list is cleared first, so a rebuilt view shows each row once.
                            arrUserLeaderScore.clear();
                            // Each array element becomes one row, even when parsing it fails,
                            // because the object is added after the catch. An array of 3 elements
                            // therefore always gives 3 rows, with unset fields on any row that
                            // failed.
                            for(int i = 0; i < array.length(); i++) {
                                UserLeaderScoreObject object = new UserLeaderScoreObject();
                                try {
                                    JSONObject subObject = array.getJSONObject(i);
                                    object.setScore(ResponseHandler.getString(subObject, "score"));
                                    object.setUserName(ResponseHandler.getString(subObject, "username"));
                                    object.setUniqueToken(ResponseHandler.getString(subObject, "UniqueToken"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                arrUserLeaderScore.add(object);
                            }
                            userLeaderScoreAdapter.notifyDataSetChanged();
                        } else {
                            // When the server sends a message it is shown as is; otherwise the
                            // generic error string is shown.
                            if (response.has("message")) {
                                MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                            } else {
                                MyUtils.showAlertDialog(act, getString(R.string.error));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                MyUtils.dismissProgress();
                if (!isAdded()) return;
                // Network and HTTP failures all show the same generic error, with no retry.
                MyUtils.showAlertDialog(act,getResources().getString(R.string.error));
            }
        });

        // Add the request to the RequestQueue
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nUserLeaderScore);
        // The cancel just before this line removes any request still pending under
        // nUserLeaderScore, so only the newest leaderboard request is in the queue.
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjectRequest, PendingID.nUserLeaderScore);
    }

    /**
     * Does nothing when there is no activity or when the host is not MainActivity. The title is
     * the table name, a space, then the title: with "Math" stored and title "Leader" it is "Math
     * Leader", and with nothing stored it is " Leader".
     */
    public void switchTitle(String title) {
        if (getActivity() == null) {
            return;
        }

        Activity activity = getActivity();
        if( activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.switchTitle(UniversalPreferences.getInstance().get(CodeReUse.KEY_QUIZ_CATE_TABLENAME, "") + " " + title);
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
