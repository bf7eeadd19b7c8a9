/*
 * Shows the quiz categories for the score screen in a RecyclerView. It takes them from the local
 * category table when that table has rows, and otherwise fetches them from the server first.
 * onCreateView wires the list and either fills it at once or calls GetQuizCategory. That method
 * posts a getQuizCategory request through the application's request queue; on success it stores
 * the returned array through ResponseHandler, then rereads the table for the profile language. The
 * isLoading flag is shared between the request and its two callbacks, so a second call made while
 * one is in flight returns at once.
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

import com.android.volley.Request.Method;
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

public class ScoreFragment extends Fragment {
	
	private final static String TAG = "ScoreFragment";
	
	private View view;
	private Activity act;
	private RecyclerView rvScore;
	private LinearLayoutManager layoutManager;
	private ProfileObject profileObject;
	private boolean isLoading;
	private QuizCategoryListAdapter quizCategoryListAdapter;
	private ResponseHandler responseHandler;
	/**
	 * Replaced as a whole each time categories are read and then handed to a new adapter, rather
	 * than being filled in place.
	 */
	private ArrayList<QuizCategoryObject> arrQuizCategory = new ArrayList<>();

	public static ScoreFragment newInstance() {
		return new ScoreFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchTitle(getString(R.string.titleScore));
    }

    /**
     * Only a MainActivity host gets the new title; any other host, or no host at all, leaves the
     * title as it was.
     */
    public void switchTitle(String title) {
        if (getActivity() == null) return;
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).switchTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_score, container, false);
        // Records this screen's name as the active fragment each time its view is built.
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "ScoreFragment");
        act = getActivity();
        // act must be set first, since ResponseHandler is built on the host activity.
        responseHandler = new ResponseHandler(act);

        profileObject = new StoreUserData().getUsers(act);
        
        rvScore = view.findViewById(R.id.rv_Score);
        layoutManager = new LinearLayoutManager(getActivity());
        rvScore.setLayoutManager(layoutManager);
        rvScore.setHasFixedSize(true);

        // Load categories from the server only when none are stored locally
        if(responseHandler.getQuizCategoryCount() == 0) {
            GetQuizCategory();
        }else {
            // The profile's language is passed both to the table read and to the adapter, so both
            // use the same language.
            arrQuizCategory = responseHandler.getQuizCategory(profileObject.getLanguage());
            quizCategoryListAdapter = new QuizCategoryListAdapter(getActivity(), arrQuizCategory,
                    profileObject.getLanguage(), "ScoreFragment");
            rvScore.setAdapter(quizCategoryListAdapter);
        }
        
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
    
    private void GetQuizCategory() {
    	
    	// Blocks a second request while one is pending; each of the two callbacks clears the flag
    	// again.
    	if (isLoading) {
    		return;
    	}
    	isLoading = true;
    	
    	MyUtils.showProgress(act);
    	JSONObject json = new JSONObject();
		try {
			json.put(ApiUrl.strParamAction, "getQuizCategory");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyUtils.Log(TAG, json.toString());
		
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST, ApiUrl.strHostName, json,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						// The flag and the progress dialog are reset before the isAdded check, so
						// a fragment that has left its activity still clears the spinner and does
						// not block later loads.
						isLoading = false;
						MyUtils.dismissProgress();
						MyUtils.Log(TAG, response.toString());
						if (!isAdded()) return;
						
						if (ResponseHandler.getBool(response, ApiUrl.strResult)) {
							// On success the returned data array goes into the local table, and
							// the list below is read back from that table rather than taken from
							// the response itself.
							responseHandler.InsertQuizCategoryTable(ResponseHandler.getJSONArray(response, ApiUrl.strData));
						} else {
							if(response.has("message"))
								MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
						}

                        // Runs after both branches, so after a failed result the list shows
                        // whatever the table already held.
                        arrQuizCategory = responseHandler.getQuizCategory(profileObject.getLanguage());
                        quizCategoryListAdapter = new QuizCategoryListAdapter(getActivity(), arrQuizCategory,
                                profileObject.getLanguage(), "ScoreFragment");
                        rvScore.setAdapter(quizCategoryListAdapter);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						MyUtils.dismissProgress();
						if (!isAdded()) return;
						MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
					}
		});
		
		// Any request still pending under the category ID is cancelled, and then this one is
		// queued under that same ID.
		MindtesterApplication.getInstance().cancelPendingRequests(
				PendingID.nQuizCategory);
		MindtesterApplication.getInstance().addToRequestQueue(jsonObjReq,
				PendingID.nQuizCategory);
    }
}
