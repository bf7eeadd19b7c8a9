/*
 * Shows the outcome of a 30-question quiz: correct and wrong counts and a percentage from the
 * "score" argument, plus a rotating heart whose outline colour cycles every second. On view
 * creation the score is posted to the server along with the stored quiz table, language, level and
 * user token. The wrong-question, selected-answer and actual-answer lists from the arguments are
 * passed unchanged to WrongQuestionFragment when its button is tapped. The colour loop runs on a
 * Handler started in onCreateView and stopped in onDestroyView.
 */
package com.lanlatra.mindtester.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.connection.PendingID;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.object.ProfileObject;
import com.sdsmdg.harjot.vectormaster.VectorMasterView;
import com.sdsmdg.harjot.vectormaster.models.PathModel;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import static com.lanlatra.mindtester.connection.ApiUrl.strMessage;
import static com.lanlatra.mindtester.connection.ApiUrl.strParamAction;
import static com.lanlatra.mindtester.connection.ApiUrl.strParamCategory;
import static com.lanlatra.mindtester.connection.ApiUrl.strParamLanguage;
import static com.lanlatra.mindtester.connection.ApiUrl.strParamScore;
import static com.lanlatra.mindtester.connection.ApiUrl.strParamTblName;
import static com.lanlatra.mindtester.connection.ApiUrl.strParamUserUniqueToken;
import static com.lanlatra.mindtester.connection.ApiUrl.strResult;

public class ResultFragment extends Fragment {
    private final static String TAG = "ResultFragment";
    private View view;
    private VectorMasterView heartVector;
    private Activity act;
    private ProfileObject profileObject;
    private TextView tvPerc;

    private Animation rotate;
    /**
     * Steps through 1 to 4 and wraps back to 1; each value picks one of four fixed outline
     * colours.
     */
    private int colorStep = 1;
    private Handler handler;
    private Runnable heartColorRunnable;

    private int score=0;
    private Button btnWrongQstns;
    private TextView txtCorrectAns;
    /**
     * Filled from the arguments in onCreateView and forwarded under the same keys to
     * WrongQuestionFragment.
     */
    public ArrayList<String> wrongQuests =new ArrayList<>();
    public ArrayList<String> selectedAnswers =new ArrayList<>();
    public ArrayList<String> actualAnswers =new ArrayList<>();

    public static ResultFragment newInstance() {
        return new ResultFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchTitle(getString(R.string.titleResult));
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_result, container, false);
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "ResultFragment");
        act = getActivity();
        profileObject = new StoreUserData().getUsers(act);
        heartVector = view.findViewById(R.id.imageView);
        btnWrongQstns = view.findViewById(R.id.btnWrongQstns);
        txtCorrectAns = view.findViewById(R.id.txtCorrectAns);
        tvPerc = view.findViewById(R.id.tvPerc);


        // This runs before the score field is assigned below, which is why UpdateResultData reads
        // the score from the arguments itself.
        UpdateResultData();
        rotate = AnimationUtils.loadAnimation(act, R.anim.rotate_around_center_point);
        // A repeat count of 1 makes the rotation play twice in total.
        rotate.setRepeatCount(1);
        heartVector.startAnimation(rotate);
        handler = new Handler();
        // Cycles the heart outline colour once per second
        heartColorRunnable = new Runnable() {
            public void run() {
                try {
                    // The next run is scheduled before the colour change, so a caught exception
                    // still leaves the loop going.
                    handler.postDelayed(this, 1000);
                    PathModel outline = heartVector.getPathModelByName("outline");

                    // From step 1 the colours advance one per second, with step 4 resetting the
                    // cycle to 1.
                    if (colorStep == 1) {
                        outline.setFillColor(Color.parseColor("#7c4dff"));
                        colorStep++;
                    } else if (colorStep == 2) {
                        outline.setFillColor(Color.parseColor("#ffb300"));
                        colorStep++;
                    } else if (colorStep == 3) {
                        outline.setFillColor(Color.parseColor("#00bfa5"));
                        colorStep++;
                    } else if (colorStep == 4) {
                        outline.setFillColor(Color.parseColor("#FF4081"));
                        colorStep = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A zero delay sets the first colour on the next message-loop pass instead of after a
        // second.
        handler.postDelayed(heartColorRunnable, 0);

        score = getArguments().getInt("score");
        // The wrong count assumes 30 questions: a score of 24 shows 24 correct and 6 wrong.
        txtCorrectAns.setText(getString(R.string.hint_totalAnswered) + "\n" + getString(R.string.hint_correctAnswered) + score + "\n" + getString(R.string.hint_wrongAnswered) + (30 - score));


        wrongQuests = getArguments().getStringArrayList("wrongQuestions");
        selectedAnswers = getArguments().getStringArrayList("selectedAnswer");
        actualAnswers = getArguments().getStringArrayList("actualAnswer");

        // The cast makes the division floating point, so a score of 20 gives 66.66… before
        // CodeReUse.df formats it; a missing score reads as 0 and gives 0.
        double percentage = (double) score * 100 / 30;
        tvPerc.setText(CodeReUse.df.format(percentage) + " %");

        btnWrongQstns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new WrongQuestionFragment();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("wrongQuestions", wrongQuests);
                bundle.putStringArrayList("selectedAnswer", selectedAnswers);
                bundle.putStringArrayList("actualAnswer", actualAnswers);
                fragment.setArguments(bundle);
                switchContent(fragment);
            }
        });
        return view;
    }

    /**
     * Navigation goes through MainActivity's static fragmentJump and is skipped when act is null
     * or not a MainActivity.
     */
    public void switchContent(Fragment fragment) {
        if (act == null) {
            return;
        }
        if (act instanceof MainActivity) {
            MainActivity.fragmentJump(fragment);
        }
    }

    public void switchTitle(String title) {
        if (getActivity() == null) {
            return;
        }
        // The title is prefixed with the value stored under KEY_QUIZ_CATE_TABLENAME, or with
        // nothing when that key is unset.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).switchTitle(UniversalPreferences.getInstance().get(CodeReUse.KEY_QUIZ_CATE_TABLENAME, "") + " " + title);
        }
    }

    /**
     * Posts an updateScoreData action; stored preferences supply the table and category, the
     * profile supplies language and token.
     */
    private void UpdateResultData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(strParamAction, "updateScoreData");
            jsonObject.put(strParamTblName, UniversalPreferences.getInstance().get(CodeReUse.KEY_QUIZ_CATE_TBLNAME, ""));
            jsonObject.put(strParamLanguage, profileObject.getLanguage());
            jsonObject.put(strParamCategory, UniversalPreferences.getInstance().get(CodeReUse.KEY_LEADER_LEVEL, ""));
            jsonObject.put(strParamScore, getArguments().getInt("score"));
            jsonObject.put(strParamUserUniqueToken, profileObject.getUniqueToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, jsonObject.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiUrl.strHostName, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyUtils.Log(TAG, response.toString());

                if (ResponseHandler.getBool(response, strResult)) {

                } else {
                    // Success needs no UI change; a failure alert appears only when the reply has
                    // a "message" key.
                    if (response.has("message")) {
                        MyUtils.showAlertDialog(act, ResponseHandler.getString(response, strMessage));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A late error after detaching is dropped, because getResources would throw.
                if (!isAdded()) return;
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        // Cancelling the same tag first keeps at most one pending score update.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nUpdateResult);
        MindtesterApplication.getInstance().addToRequestQueue(request, PendingID.nUpdateResult);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the callback stops the self-rescheduling colour loop, which would otherwise
        // keep running after the view is gone.
        handler.removeCallbacks(heartColorRunnable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
