/*
 * Loads a 30-question quiz from the server and runs it one question per submit, against a
 * 30-minute countdown. onCreateView calls GetQuestionList, which posts a Volley request and writes
 * the returned rows into the local store through ResponseHandler. It then reads them back, and
 * starts only if exactly 30 are stored. The questions go out in a random order; the submit handler
 * and setQuestionView share questionNumber, progress, score and the three wrong-answer lists.
 * Either the last submit or the timer ending calls showResult, which passes the score and wrong
 * answers to ResultFragment in a Bundle.
 */
package com.lanlatra.mindtester.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.lanlatra.mindtester.object.QuestionObject;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsFragment extends Fragment {
    private static final String TAG = "QuestionsFragment";
    private Activity act;
    private View view;
    private ResponseHandler responseHandler;
    private ProfileObject profileObject;
    /**
     * Set before a request is sent and cleared in both the success and error listeners, so a
     * second GetQuestionList call made while one is in flight returns early.
     */
    private boolean isLoading;
    private QuestionObject currentQuestion;
    /**
     * Replaced by the list read back from the local store once a load succeeds.
     */
    private ArrayList<QuestionObject> questionObjList = new ArrayList<>();

    private Random random = new Random();
    private TextView txt_questions_no, txt_questions_time, txt_questions;
    private ProgressBar pb_questions;
    private RadioGroup rg_questions;
    private RadioButton rb_questions_optA, rb_questions_optB, rb_questions_optC, rb_questions_optD;
    private Button btn_questions_submit;
    /**
     * questionNumber is the 1-based number the next displayed question gets, and setQuestionView advances
     * it. wrongCount is the next free slot in the three wrong-answer lists. progress mirrors the
     * progress bar.
     */
    private int score = 0, questionNumber = 1, wrongCount, progress = 1;
    /**
     * Holds the random display order: entry k is the index in questionObjList of the k-th question
     * shown.
     */
    private ArrayList<Integer> questionOrder = new ArrayList<>();
    /**
     * Stays null until 30 questions have loaded, which is why onDestroyView checks it before
     * cancelling.
     */
    private CounterClass timer;
    /**
     * Three parallel lists: position k in each describes the same wrongly answered question (its
     * text, the chosen option, the right answer). They are sent to ResultFragment under separate
     * keys.
     */
    private ArrayList<String> wrongQuestList = new ArrayList<>(), selectedAns = new ArrayList<>(), actualAnswer = new ArrayList<>();


    public static QuestionsFragment newInstance() {
        return new QuestionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is already set by onCreate, so switchTitle can reach MainActivity here; the
        // title gets the stored category name as a prefix.
        switchTitle(getString(R.string.titleQuestion));


        // Only the lists are emptied here; score, questionNumber, wrongCount and progress keep their field
        // initial values.
        questionObjList.clear();
        questionOrder.clear();
        wrongQuestList.clear();
        selectedAns.clear();
        actualAnswer.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_questions, container, false);
        // Records which screen is active; a failed server result later overwrites this with
        // "QuestionsFragmentExit".
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "QuestionsFragment");
        act = getActivity();
        responseHandler = new ResponseHandler(act);
        // The stored profile supplies the language parameter of the question request.
        profileObject = new StoreUserData().getUsers(act);

        txt_questions_no = view.findViewById(R.id.txt_questions_no);
        txt_questions_time = view.findViewById(R.id.txt_questions_time);
        txt_questions = view.findViewById(R.id.txt_questions);
        pb_questions = view.findViewById(R.id.pb_questions);
        rg_questions = view.findViewById(R.id.rg_questions);
        rb_questions_optA = view.findViewById(R.id.rb_questions_optA);
        rb_questions_optB = view.findViewById(R.id.rb_questions_optB);
        rb_questions_optC = view.findViewById(R.id.rb_questions_optC);
        rb_questions_optD = view.findViewById(R.id.rb_questions_optD);
        btn_questions_submit = view.findViewById(R.id.btn_questions_submit);

        GetQuestionList();
        return view;
    }

    private void GetQuestionList() {
        questionObjList.clear();
        questionOrder.clear();
        if (isLoading)
            return;
        isLoading = true;
        MyUtils.showProgress(act);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(ApiUrl.strParamAction, "getQuizlist");
            // Table name and category come from preferences, with "" sent when no value was
            // stored; the request asks for 30 records, the same count the response handler
            // requires.
            jsonObject.put(ApiUrl.strParamTblName, UniversalPreferences.getInstance().get(CodeReUse.KEY_QUIZ_CATE_TBLNAME, ""));
            jsonObject.put(ApiUrl.strParamLanguage, profileObject.getLanguage());
            jsonObject.put(ApiUrl.strParamCategory, UniversalPreferences.getInstance().get(CodeReUse.KEY_LEADER_LEVEL, ""));
            jsonObject.put(ApiUrl.strParamCustomRecord, "30");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyUtils.Log(TAG, jsonObject.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ApiUrl.strHostName,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyUtils.Log(TAG, response.toString());

                        // On a true result the rows are first inserted into the local table and
                        // the quiz is then built from what that table returns, not from the
                        // response itself.
                        if (ResponseHandler.getBool(response, ApiUrl.strResult)) {
                            responseHandler.InsertQuizQuestionsTable(ResponseHandler.getJSONArray(response, ApiUrl.strData));
                            isLoading = false;
                            MyUtils.dismissProgress();
                            // Flag and progress dialog are reset before this check, so a fragment
                            // that was detached while waiting still clears them but touches no
                            // views.
                            if (!isAdded()) return;
                            // Any count other than exactly 30 shows the data-not-found alert and
                            // starts no timer or quiz.
                            if (responseHandler.getQuizQuestionsCount() == 30) {
                                wrongCount = 0;
                                questionObjList = responseHandler.getQuestions();
                                // 1800000 ms is 30 minutes, with onTick every 1000 ms updating the
                                // clock text.
                                timer = new CounterClass(1800000, 1000);
                                timer.start();

                                // Builds a random permutation of 0..29 by redrawing until an
                                // unused index comes up. questionOrder.get(k) is the question index for
                                // display step k, so questionObjList needs at least 30 entries.
                                for (int j = 0; j < 30; j++) {
                                    int i;
                                    do {
                                        i = random.nextInt(30);


                                    } while (questionOrder.contains(i));
                                    //adding computer generated randon numbers to our list.
                                    questionOrder.add(i);

                                }
                                // Display step 0 is shown here; setQuestionView then moves questionNumber
                                // from 1 to 2.
                                currentQuestion = questionObjList.get(questionOrder.get(0));

                                setQuestionView();
                                // Submit stays disabled until an option is checked; the check
                                // listener below turns it back on.
                                btn_questions_submit.setEnabled(false);

                                rg_questions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                                        // clearCheck after each submit fires this listener with
                                        // -1, which matches none of the four ids, so the button
                                        // stays disabled until a new choice.
                                        if (checkedId == R.id.rb_questions_optA || checkedId == R.id.rb_questions_optB || checkedId == R.id.rb_questions_optC || checkedId == R.id.rb_questions_optD) {
                                            btn_questions_submit.setEnabled(true);
                                        }
                                    }
                                });
                                pb_questions.setMax(30);
                                // Starts at 1 to match the field progress, so the bar counts the
                                // question on screen rather than those answered.
                                pb_questions.setProgress(1);
                                btn_questions_submit.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        // After the 29th submit progress is 30; the 30th submit
                                        // makes it 31, which ProgressBar clamps to the max of 30.
                                        progress += 1;
                                        pb_questions.setProgress(progress);
                                        // The checked id is always one of the four options here,
                                        // because the button is only enabled after one is checked.
                                        RadioButton rb = view.findViewById(rg_questions.getCheckedRadioButtonId());
                                        // Compares the stored answer text with the text of the
                                        // chosen option, so a right answer must match an option
                                        // label exactly.
                                        if (currentQuestion.getAnswer().equals(rb.getText())) {
                                            score++;
                                        } else {

                                            // wrongCount always equals the current list size, so
                                            // each insert appends at the end.
                                            wrongQuestList.add(wrongCount,currentQuestion.getQuestion());
                                            selectedAns.add(wrongCount,rb.getText().toString());
                                            actualAnswer.add(wrongCount,currentQuestion.getAnswer());
                                            wrongCount++;
                                        }
                                        rg_questions.clearCheck();
                                        btn_questions_submit.setEnabled(false);
                                        // Each submit shows display step questionNumber - 1 until all 30
                                        // were shown, then ends the quiz.
                                        if (questionNumber <= 30) {
                                            if (questionNumber == 30) {
                                                btn_questions_submit.setText(getString(R.string.hint_endTest));
                                            }
                                            currentQuestion = questionObjList.get(questionOrder.get(questionNumber - 1));
                                            setQuestionView();
                                        } else {
                                            // onFinish is called directly to open the result at
                                            // once; cancel then stops the countdown so its own
                                            // onFinish does not open a second result.
                                            timer.onFinish();
                                            timer.cancel();
                                        }
                                    }
                                });

                            } else {
                                MyUtils.showAlertDialog(act, act.getString(R.string.error_dataNotFound));
                            }
                        } else {
                            // A false server result marks the screen as exited and shows the
                            // server message if one was sent, otherwise a generic error.
                            UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "QuestionsFragmentExit");
                            isLoading = false;
                            MyUtils.dismissProgress();
                            if (!isAdded()) return;
                            if (response.has("message"))
                                MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                            else
                                MyUtils.showAlertDialog(act, getString(R.string.error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                        MyUtils.dismissProgress();
                        if (!isAdded()) return;
                        // A network or parse failure leaves the quiz unstarted, with only the
                        // error dialog shown.
                        MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
                    }
                });

        // Adding request to request queue
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nLeaderLevel);
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjectRequest, PendingID.nLeaderLevel);
    }

    /**
     * Prefixes the title with the stored category name; it does nothing when the fragment has no
     * activity or the activity is not MainActivity.
     */
    public void switchTitle(String aTitle) {
        if (getActivity() == null)
            return;
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.switchTitle(UniversalPreferences.getInstance().get(CodeReUse.KEY_QUIZ_CATE_TABLENAME, "") + " " + aTitle);
        }
    }

    /**
     * Countdown that drives the on-screen clock and ends the quiz when time runs out.
     */
    public class CounterClass extends CountDownTimer {


        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Keeps only minutes within the hour and seconds within the minute: 1799000 ms gives
            // 29 minutes and 1799 - 1740 = 59 seconds, shown as "29:59". Hours are dropped, which
            // the 30-minute limit never reaches.
            String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            txt_questions_time.setText(hms);//set text


        }

        @Override
        public void onFinish() {
            // Same path the last submit takes, so running out of time shows the result with
            // whatever was answered so far.
            showResult();

        }
    }
    /**
     * Hands the final state to ResultFragment; the keys "score", "wrongQuestions",
     * "selectedAnswer" and "actualAnswer" are what that fragment must read.
     */
    public void showResult() {

        Fragment fragment = new ResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("score", score);
        bundle.putStringArrayList("wrongQuestions",wrongQuestList);
        bundle.putStringArrayList("selectedAnswer",selectedAns);
        bundle.putStringArrayList("actualAnswer",actualAnswer);
        fragment.setArguments(bundle);
        switchContent(fragment);
    }

    /**
     * Uses the activity captured in onCreateView and swaps screens through MainActivity's static
     * fragmentJump; it does nothing otherwise.
     */
    public void switchContent(Fragment aFragment) {
        if (act == null)
            return;
        if (act instanceof MainActivity) {
            MainActivity.fragmentJump(aFragment);
        }
    }

    /**
     * Fills the question and its four options, then advances questionNumber, so call it exactly once per
     * displayed question.
     */
    @SuppressLint("SetTextI18n")
    private void setQuestionView() {
        txt_questions.setText(currentQuestion.getQuestion());
        rb_questions_optA.setText(currentQuestion.getOptA());
        rb_questions_optB.setText(currentQuestion.getOptB());
        rb_questions_optC.setText(currentQuestion.getOptC());
        rb_questions_optD.setText(currentQuestion.getOptD());
        // Pads to two digits: questionNumber 7 shows "07/30", questionNumber 12 shows "12/30".
        if (questionNumber < 10) {
            txt_questions_no.setText("0" + questionNumber + "/30");
        }else{
            txt_questions_no.setText(questionNumber + "/30");
        }

        // Raised after display, so the counter is always one ahead of the question just shown.
        questionNumber++;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this must remain.
     */
    public QuestionsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A quiz left before its end stops its countdown, so it opens no result later.
        if (timer != null) {
            timer.cancel();
        }
    }

}
