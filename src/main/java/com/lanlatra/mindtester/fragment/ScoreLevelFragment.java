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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.adapter.ScoreLevelAdapter;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.connection.PendingID;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.object.ProfileObject;
import com.lanlatra.mindtester.object.ScoreLevelObject;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreLevelFragment extends Fragment {

	private final static String TAG = "ScoreLevelFragment";
	
	private View view;
	private Activity act;
	private RecyclerView rv_ScoreLevel;
	private LinearLayoutManager layoutManager;
	/**
	 * Holds three rows for each server entry, in B, I, E order.
	 */
	private ArrayList<ScoreLevelObject> arrScoreLevel = new ArrayList<>();
	private ScoreLevelAdapter scoreLevelAdapter;
	private ProfileObject profileObject;
	private boolean isLoading;
	
	public static ScoreLevelFragment newInstance() {
		return new ScoreLevelFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchTitle(getString(R.string.titleScoreLevel));
    }

    /**
     * The title is prefixed with the category name stored in preferences: a stored value X and a
     * title T give the text "X T".
     */
    public void switchTitle(String title) {
        if (getActivity() == null) return;
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).switchTitle(
                    UniversalPreferences.getInstance().get(CodeReUse.KEY_QUIZ_CATE_TABLENAME, "") + " " + title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_score_level, container, false);
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "ScoreLevelFragment");
        act = getActivity();

        profileObject = new StoreUserData().getUsers(act);
        
        rv_ScoreLevel = view.findViewById(R.id.rv_ScoreLevel);
        layoutManager = new LinearLayoutManager(getActivity());
        rv_ScoreLevel.setLayoutManager(layoutManager);
        rv_ScoreLevel.setHasFixedSize(true);
        
        // The adapter holds this same list instance, which is filled in place later. Assigning a
        // new list to arrScoreLevel would leave the adapter showing the old one.
        scoreLevelAdapter = new ScoreLevelAdapter(getActivity(), arrScoreLevel);
        rv_ScoreLevel.setAdapter(scoreLevelAdapter);
        
        // Called on every onCreateView, so returning to this screen always fetches again rather
        // than reusing earlier rows.
        GetScoreLevel();

        return view;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    private void GetScoreLevel() {
    	// Emptied first so that a new response is not appended to rows from an earlier fetch. This
    	// happens even when the isLoading check below then returns early.
    	arrScoreLevel.clear();
    	
    	if (isLoading) {
    		return;
    	}
    	isLoading = true;
    	
    	MyUtils.showProgress(act);
    	JSONObject json = new JSONObject();
		try {
			json.put(ApiUrl.strParamAction, "getScoreLevel");
			// The table name is read from preferences when the request is built; it is not held in
			// a field.
			json.put(ApiUrl.strParamTblName, (String)UniversalPreferences.getInstance().get(CodeReUse.KEY_QUIZ_CATE_TBLNAME, ""));
			json.put(ApiUrl.strParamLanguage, profileObject.getLanguage());
			// Language and token come from the profile loaded in onCreateView, so profileObject
			// must be set before this method runs.
			json.put(ApiUrl.strParamUserUniqueToken, profileObject.getUniqueToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyUtils.Log(TAG, json.toString());
		
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST, ApiUrl.strHostName, json,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						// As in the category screen, the flag and the dialog are reset before the
						// isAdded check, so a detached fragment still clears them.
						isLoading = false;
						MyUtils.dismissProgress();
						MyUtils.Log(TAG, response.toString());
						if (!isAdded()) return;
						
						if (ResponseHandler.getBool(response, ApiUrl.strResult)) {
							JSONArray jsonDatas = ResponseHandler.getJSONArray(response, ApiUrl.strData);
							// Each entry holds the scores of the B, I and E levels
							for (int i=0; i<jsonDatas.length(); i++) {
								try {
									// Each entry yields three rows in fixed order, so two entries
									// give six rows: B, I, E, B, I, E. If an entry is not a JSON
									// object, getJSONObject throws before any row is added; that
									// entry is skipped and the loop goes on.
									JSONObject jsonScoreLevel = jsonDatas.getJSONObject(i);
									ScoreLevelObject levelObject = new ScoreLevelObject();
									levelObject.setName("B");
									levelObject.setScore(ResponseHandler.getString(jsonScoreLevel, "B"));
									arrScoreLevel.add(levelObject);
									
									// A fresh object is made for each row; reusing the first one
									// would make all three rows the same instance.
									levelObject = new ScoreLevelObject();
									levelObject.setName("I");
									levelObject.setScore(ResponseHandler.getString(jsonScoreLevel, "I"));
									arrScoreLevel.add(levelObject);
									
									levelObject = new ScoreLevelObject();
									levelObject.setName("E");
									levelObject.setScore(ResponseHandler.getString(jsonScoreLevel, "E"));
									arrScoreLevel.add(levelObject);
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// One notify after the whole loop, because rows were added straight
							// into the adapter's list.
							scoreLevelAdapter.notifyDataSetChanged();
						} else {
							// When there is no message field, a generic error string is shown
							// instead.
							if(response.has("message"))
								MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
							else
								MyUtils.showAlertDialog(act, getString(R.string.error));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Same order as the success path: the flag and the dialog are cleared
						// before the isAdded check.
						isLoading = false;
						MyUtils.dismissProgress();
						if (!isAdded()) return;
						MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
					}
		});
		
		// Pending requests under the level ID are cancelled, and then this one is queued under
		// that ID.
		MindtesterApplication.getInstance().cancelPendingRequests(
				PendingID.nLeaderLevel);
		MindtesterApplication.getInstance().addToRequestQueue(jsonObjReq,
				PendingID.nLeaderLevel);
    }
   
}
