/*
 * Builds a dashboard of three horizontal carousels (question papers, knowledge books and quiz
 * categories), read from local tables through ResponseHandler in the profile's language. When no
 * quiz categories are stored, GetQuizCategory fetches categories, books and papers in one server
 * request, stores them, and rebuilds all three lists. Each carousel has a Handler and a
 * self-reposting Runnable that steps it along on a timer, bouncing between its ends, until
 * onDestroyView removes the callbacks. The view-all links replace MainActivity's content with the
 * matching full-list fragment.
 */
package com.lanlatra.mindtester.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.adapter.KnowledgeBookAdapter;
import com.lanlatra.mindtester.adapter.QuestionPaperAdapter;
import com.lanlatra.mindtester.adapter.QuizCategoryAdapter;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.connection.PendingID;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.object.KnowledgeBookObject;
import com.lanlatra.mindtester.object.ProfileObject;
import com.lanlatra.mindtester.object.QuestionPaperObject;
import com.lanlatra.mindtester.object.QuizCategoryObject;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardFragment extends Fragment {
    private static final String TAG = "DashBoardFragment";
    private View view;
    /**
     * Rows behind the three carousels; each list is replaced by a fresh one from ResponseHandler,
     * not modified in place.
     */
    private ArrayList<QuestionPaperObject> arrQuestionPaper = new ArrayList<>();
    private ArrayList<KnowledgeBookObject> arrKnowledgeBook = new ArrayList<>();
    private ArrayList<QuizCategoryObject> arrQuizCategory = new ArrayList<>();
    private ProfileObject profileObject;
    /**
     * Set while a category request is in flight so repeated GetQuizCategory calls return early;
     * both listeners clear it.
     */
    private boolean isLoading;
    private Activity act;
    private LinearLayout QuestionPapers_layout,KnowledgeBooks_layout;
    private RecyclerView rvQuestionPapers,rvKnowledgeBooks,rvQuizCategory;
    private QuestionPaperAdapter questionPaperAdapter;
    private KnowledgeBookAdapter knowledgeBookAdapter;
    private QuizCategoryAdapter quizCategoryAdapter;
    private ResponseHandler responseHandler;
    private TextView QuestionPapers_viewall,KnowledgeBooks_viewall,QuizCategory_viewall;
    /**
     * Each carousel has its own Handler and Runnable. The Handlers are created along with the
     * fragment, so they post to the thread that constructed it.
     */
    private Handler PapersHandler = new Handler();
    private Runnable PapersRunnable;
    private Handler BooksHandler = new Handler();
    private Runnable BooksRunnable;
    private Handler CategoryHandler = new Handler();
    private Runnable CategoryRunnable;
    /**
     * Current scroll target of each carousel; starting at 0, the first tick moves to position 1.
     */
    private int PapersCount=0,BooksCount=0,CategoryCount=0;
    /**
     * true moves a carousel forward and false backward; the runnables flip it at either end.
     */
    private boolean PapersFlag=true,BooksFlag=true,CategoryFlag=true;

    public DashBoardFragment() {

    }

    public static DashBoardFragment newInstance() {
        return new DashBoardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchTitle(getString(R.string.titleDashboard));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_dash_board, container, false);
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "DashBoardFragment");
        act = getActivity();
        // The stored profile's language filters every list read below and is passed to each
        // adapter.
        profileObject = new StoreUserData().getUsers(act);
        responseHandler = new ResponseHandler(act);

        QuestionPapers_layout = view.findViewById(R.id.QuestionPapers_layout);
        QuestionPapers_viewall = view.findViewById(R.id.QuestionPapers_viewall);
        rvQuestionPapers = view.findViewById(R.id.rv_QuestionPapers);
        // Horizontal, non-reversed layouts make each section a sideways-scrolling carousel.
        rvQuestionPapers.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        rvQuestionPapers.setHasFixedSize(true);

        KnowledgeBooks_layout = view.findViewById(R.id.KnowledgeBooks_layout);
        KnowledgeBooks_viewall = view.findViewById(R.id.KnowledgeBooks_viewall);
        rvKnowledgeBooks = view.findViewById(R.id.rv_KnowledgeBooks);
        rvKnowledgeBooks.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        rvKnowledgeBooks.setHasFixedSize(true);

        QuizCategory_viewall = view.findViewById(R.id.QuizCategory_viewall);
        rvQuizCategory = view.findViewById(R.id.rv_QuizCategory);
        rvQuizCategory.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        rvQuizCategory.setHasFixedSize(true);

        // A zero count hides the section and leaves questionPaperAdapter null. Otherwise the
        // section hides again if the language-filtered list comes back empty.
        if(responseHandler.getQuestionPapersCount()==0){
            QuestionPapers_layout.setVisibility(View.GONE);
        }else{
            QuestionPapers_layout.setVisibility(View.VISIBLE);
            arrQuestionPaper = responseHandler.getQuestionPapers(profileObject.getLanguage(),true);
            if(arrQuestionPaper.size()==0){
                QuestionPapers_layout.setVisibility(View.GONE);
            }
            questionPaperAdapter = new QuestionPaperAdapter(getActivity(),arrQuestionPaper,profileObject.getLanguage(),"DashBoardFragment");
            rvQuestionPapers.setAdapter(questionPaperAdapter);
        }

        // Knowledge books follow the same rules as question papers: hidden when the table is empty
        // or the filtered list is empty.
        if(responseHandler.getKnowledgeBooksCount()==0){
            KnowledgeBooks_layout.setVisibility(View.GONE);
        }else{
            KnowledgeBooks_layout.setVisibility(View.VISIBLE);
            arrKnowledgeBook = responseHandler.getKnowledgeBooks(profileObject.getLanguage(),true);
            if(arrKnowledgeBook.size()==0){
                KnowledgeBooks_layout.setVisibility(View.GONE);
            }
            knowledgeBookAdapter = new KnowledgeBookAdapter(getActivity(),arrKnowledgeBook,profileObject.getLanguage(),"DashBoardFragment");
            rvKnowledgeBooks.setAdapter(knowledgeBookAdapter);
        }

        // No stored categories means the tables are filled from the server first; until that
        // response arrives, quizCategoryAdapter stays null.
        if(responseHandler.getQuizCategoryCount()==0){
            GetQuizCategory();
        }else{
            arrQuizCategory = responseHandler.getQuizCategory(profileObject.getLanguage());
            quizCategoryAdapter = new QuizCategoryAdapter(getActivity(),arrQuizCategory,profileObject.getLanguage(),"DashBoardFragment");
            rvQuizCategory.setAdapter(quizCategoryAdapter);
        }

        // Each runnable scrolls its list back and forth, one item every two seconds
        PapersRunnable = new Runnable() {
            @Override
            public void run() {
                try{
                    // Rescheduling comes before any other work, so the loop keeps ticking even
                    // when the body throws. That happens, for example, while the adapter is still
                    // null and getItemCount fails inside the try.
                    PapersHandler.postDelayed(this, 2000);
                    // Bounce trace with 3 items: positions go 1, 2, 1, 0, 1, 2, since reaching
                    // index 2 flips the flag to backward and reaching 0 flips it forward. With 0
                    // items nothing moves.
                    if(PapersCount<questionPaperAdapter.getItemCount()){
                        if(PapersCount==(questionPaperAdapter.getItemCount()-1)){
                            PapersFlag=false;
                        }
                        // Tested after the last-item check, so with one item the count still steps
                        // to 1, and later ticks skip because 1 is not below 1.
                        if(PapersCount==0){
                            PapersFlag=true;
                        }
                        if(PapersFlag){
                            PapersCount++;
                        }else{
                            PapersCount--;
                        }
                        rvQuestionPapers.smoothScrollToPosition(PapersCount);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        // Delay 0 queues the first tick at once; each tick then reposts itself 2000 ms later.
        PapersHandler.postDelayed(PapersRunnable, 0);

        // Same bouncing scroll as the papers carousel, driven by BooksCount and BooksFlag over
        // knowledgeBookAdapter.
        BooksRunnable = new Runnable() {
            @Override
            public void run() {
                try{
                    BooksHandler.postDelayed(this, 2000);
                    if(BooksCount<knowledgeBookAdapter.getItemCount()){
                        if(BooksCount==(knowledgeBookAdapter.getItemCount()-1)){
                            BooksFlag=false;
                        }
                        if(BooksCount==0){
                            BooksFlag=true;
                        }
                        if(BooksFlag){
                            BooksCount++;
                        }else{
                            BooksCount--;
                        }
                        rvKnowledgeBooks.smoothScrollToPosition(BooksCount);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        BooksHandler.postDelayed(BooksRunnable, 0);

        // Same bouncing scroll again, over quizCategoryAdapter, which may be null until
        // GetQuizCategory finishes.
        CategoryRunnable = new Runnable() {
            @Override
            public void run() {
                try{
                    CategoryHandler.postDelayed(this, 2000);
                    if(CategoryCount<quizCategoryAdapter.getItemCount()){
                        if(CategoryCount==(quizCategoryAdapter.getItemCount()-1)){
                            CategoryFlag=false;
                        }
                        if(CategoryCount==0){
                            CategoryFlag=true;
                        }
                        if(CategoryFlag){
                            CategoryCount++;
                        }else{
                            CategoryCount--;
                        }
                        rvQuizCategory.smoothScrollToPosition(CategoryCount);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        CategoryHandler.postDelayed(CategoryRunnable, 0);

        // Each view-all link opens the full list for its section through switchContent.
        QuestionPapers_viewall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchContent(new QuestionPaperFragment());
            }
        });

        KnowledgeBooks_viewall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchContent(new KnowledgeBookFragment());
            }
        });

        QuizCategory_viewall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchContent(new QuizCategoryFragment());
            }
        });

        return view;
    }

    /**
     * Goes through MainActivity's static fragmentJump, and only while attached to a MainActivity;
     * otherwise the click does nothing.
     */
    public void switchContent(Fragment fragment) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity.fragmentJump(fragment);
        }
    }

    /**
     * Skips the title change when detached or hosted by another activity.
     */
    public void switchTitle(String title) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.switchTitle(title);
        }
    }

    /**
     * Posts one request whose reply carries categories, knowledge books and question papers
     * together. The reply is written into local tables, and all three carousels are rebuilt from
     * them.
     */
    private void GetQuizCategory(){
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The progress indicator shown here is dismissed in both the success and error listeners.
        MyUtils.showProgress(act);
        JSONObject jsonObject = new JSONObject();
        try {
            // If put fails, the request is still sent with an empty body.
            jsonObject.put(ApiUrl.strParamAction, "getQuizCategory");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, jsonObject.toString());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, ApiUrl.strHostName, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isLoading = false;
                MyUtils.dismissProgress();
                MyUtils.Log(TAG, response.toString());
                // isLoading and the progress indicator are reset before this check. A reply that
                // arrives after the fragment is removed therefore still clears them, while all
                // view work is skipped.
                if (!isAdded()) return;
                // Only a true result flag writes the three arrays into their tables.
                if (ResponseHandler.getBool(response, ApiUrl.strResult)) {
                    responseHandler.InsertQuizCategoryTable(ResponseHandler.getJSONArray(response, ApiUrl.strData));
                    responseHandler.InsertKnowledgeBooksTable(ResponseHandler.getJSONArray(response, ApiUrl.strKnowledgeBooks));
                    responseHandler.InsertQuestionPapersTable(ResponseHandler.getJSONArray(response, ApiUrl.strQuestionPapers));
                } else {
                    // A server message is shown when the reply has one; otherwise a generic error
                    // string is shown.
                    if (response.has("message")) {
                        MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                    } else {
                        MyUtils.showAlertDialog(act, getString(R.string.error));
                    }
                }

                // Lists are rebuilt whether or not the request succeeded, from whatever the tables
                // now hold. New adapters replace the old ones, and the running carousels read them
                // on their next tick, keeping their current counts.
                arrQuestionPaper = responseHandler.getQuestionPapers(profileObject.getLanguage(),true);
                questionPaperAdapter = new QuestionPaperAdapter(getActivity(),arrQuestionPaper,profileObject.getLanguage(),"DashBoardFragment");
                rvQuestionPapers.setAdapter(questionPaperAdapter);
                QuestionPapers_layout.setVisibility(arrQuestionPaper.size()==0 ? View.GONE : View.VISIBLE);

                arrKnowledgeBook = responseHandler.getKnowledgeBooks(profileObject.getLanguage(),true);
                knowledgeBookAdapter = new KnowledgeBookAdapter(getActivity(),arrKnowledgeBook,profileObject.getLanguage(),"DashBoardFragment");
                rvKnowledgeBooks.setAdapter(knowledgeBookAdapter);
                KnowledgeBooks_layout.setVisibility(arrKnowledgeBook.size()==0 ? View.GONE : View.VISIBLE);

                arrQuizCategory = responseHandler.getQuizCategory(profileObject.getLanguage());
                quizCategoryAdapter = new QuizCategoryAdapter(getActivity(),arrQuizCategory,profileObject.getLanguage(),"DashBoardFragment");
                rvQuizCategory.setAdapter(quizCategoryAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure clears the same state as success but writes nothing and shows
                // the generic error.
                isLoading = false;
                MyUtils.dismissProgress();
                if (!isAdded()) return;
                MyUtils.showAlertDialog(act,getResources().getString(R.string.error));
            }
        });
        // Earlier requests under PendingID.nQuizCategory are passed to cancelPendingRequests
        // before this one is queued with that ID.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nQuizCategory);
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjReq, PendingID.nQuizCategory);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending ticks so the self-reposting runnables stop touching RecyclerViews of
        // a destroyed view.
        PapersHandler.removeCallbacks(PapersRunnable);
        BooksHandler.removeCallbacks(BooksRunnable);
        CategoryHandler.removeCallbacks(CategoryRunnable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
