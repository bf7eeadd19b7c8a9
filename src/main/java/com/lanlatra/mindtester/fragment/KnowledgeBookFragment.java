/*
 * Shows the knowledge-book list as a two-column grid. Rows are read from a local store through
 * ResponseHandler, and the server is called only when that store is empty. onCreateView either
 * binds the stored rows at once or calls GetKnowledgeBook. That method's Volley callback writes
 * the server array into the store and then rereads it, so the grid is always built from the store
 * and not from the raw response. The isLoading flag and the pending-request tag keep overlapping
 * fetches from this instance out.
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
import com.lanlatra.mindtester.adapter.KnowledgeBookAdapter;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.connection.PendingID;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.object.KnowledgeBookObject;
import com.lanlatra.mindtester.object.ProfileObject;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeBookFragment extends Fragment {

    private static final String TAG = KnowledgeBookFragment.class.getSimpleName();

    public static KnowledgeBookFragment newInstance() {

        return new KnowledgeBookFragment();
    }

    private View view;

    private RecyclerView rvKnowledgeBook;

    private KnowledgeBookAdapter knowledgeBookAdapter;

    /**
     * Each load replaces this with a fresh list from the store instead of filling it in place, so
     * each load also builds a new adapter.
     */
    private ArrayList<KnowledgeBookObject> arrKnowledgeBook = new ArrayList<KnowledgeBookObject>();

    private Activity act;

    /**
     * Set before a request is queued. Both callbacks clear it first, even when the fragment is no
     * longer added, so a later call can retry.
     */
    private boolean isLoading;

    private GridLayoutManager layoutManager;

    private ResponseHandler responseHandler;

    /**
     * Read in onCreateView. Its language picks which stored rows the adapter gets, and the adapter
     * is also given that language.
     */
    private ProfileObject profileObject;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        switchTitle(getString(R.string.titleKnowledgeBooks));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_knowledge_book, container, false);

        // Records the name of the visible screen in shared preferences each time the view is
        // built.
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "KnowledgeBookFragment");

        act = getActivity();

        profileObject = new StoreUserData().getUsers(act);

        responseHandler = new ResponseHandler(act);

        rvKnowledgeBook = view.findViewById(R.id.rv_KnowledgeBook);
        // Two columns: a list of five books lays out as rows of 2, 2 and 1.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        rvKnowledgeBook.setLayoutManager(layoutManager);
        rvKnowledgeBook.setHasFixedSize(true);
        // A count of zero means nothing is stored yet, so the server is asked. Any stored rows,
        // however old, skip the network entirely.
        if (responseHandler.getKnowledgeBooksCount() == 0) {
            GetKnowledgeBook();
        } else {
            arrKnowledgeBook = responseHandler.getKnowledgeBooks(profileObject.getLanguage(), false);
            // The last argument names the calling screen for the adapter.
            knowledgeBookAdapter = new KnowledgeBookAdapter(getActivity(), arrKnowledgeBook,profileObject.getLanguage(),"KnowledgeBookFragment");
            rvKnowledgeBook.setAdapter(knowledgeBookAdapter);
        }
        return view;
    }

    /**
     * Does nothing when the fragment has no host or the host is not MainActivity, so it can be
     * called from onCreate without a check.
     */
    public void switchTitle(String title) {
        if (getActivity() == null) {
            return;
        } else {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).switchTitle(title);
            }
        }
    }

    private void GetKnowledgeBook() {
        // A repeat call while a request is pending returns at once, with no second spinner or
        // request.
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
                        // The spinner is dismissed and the flag cleared before this check. A
                        // detached fragment then stops here, because getString and the views below
                        // need an attached fragment.
                        if (!isAdded()) return;
                        if (ResponseHandler.getBool(response, ApiUrl.strResult)) {
                            // On success the array under the knowledge-books key is stored. The
                            // grid is filled from the store below, not from this array.
                            responseHandler.InsertKnowledgeBooksTable(ResponseHandler.getJSONArray(response, ApiUrl.strKnowledgeBooks));
                        } else if (response.has("message")) {
                            MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                        } else {
                            MyUtils.showAlertDialog(act, getString(R.string.error));
                        }

                        // Runs for success and for a failed result alike, so a failed call still
                        // shows whatever the store already holds.
                        arrKnowledgeBook = responseHandler.getKnowledgeBooks(profileObject.getLanguage(), false);
                        // An empty reread adds its own dialog. After a failed result this follows
                        // the error dialog above.
                        if (arrKnowledgeBook.size() == 0)
                            MyUtils.showAlertDialog(act, getString(R.string.error_dataNotFound));
                        knowledgeBookAdapter = new KnowledgeBookAdapter(getActivity(), arrKnowledgeBook,profileObject.getLanguage(),"KnowledgeBookFragment");
                        rvKnowledgeBook.setAdapter(knowledgeBookAdapter);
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
        // The same tag is used to cancel and to queue, so a new call first drops any pending
        // request under nKnowledgeBook.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nKnowledgeBook);
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjectRequest, PendingID.nKnowledgeBook);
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
