/*
 * Shows a splash screen for a fixed 1.5 seconds, then always moves on to ChangeLaguageActivity.
 * Meanwhile it applies the stored language to the app's resources. On launches after the first, it
 * fetches the language list and then, only if that succeeds, the quiz categories, knowledge books
 * and question papers, passing each array to a ResponseHandler to insert into a table. The
 * activity also observes the application's shared Observable and re-applies the stored language
 * when it signals a language change.
 */
package com.lanlatra.mindtester.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.common.ObserverActionID;
import com.lanlatra.mindtester.common.PrefManager;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.connection.PendingID;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements Observer {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private Activity act;
    private PrefManager prefManager;

    private MindtesterApplication mindtesterApplication;
    /**
     * Built with this activity in onCreate. Its Insert methods receive the arrays returned by the
     * two requests.
     */
    private ResponseHandler responseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        act = this;
        responseHandler = new ResponseHandler(act);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        changeStatusBarColor();

        prefManager = new PrefManager(act);
        mindtesterApplication = (MindtesterApplication) act.getApplication();
        // Registration here is paired with deleteObserver in onDestroy; without that, the
        // application-wide observable would keep calling update on a finished activity.
        mindtesterApplication.getObserver().addObserver(this);
        // Resets this shared preference to false on every start of the splash screen.
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_ISSETTING, false);
        if (prefManager.getUserLaguage() != null) {
            changeLang(prefManager.getUserLaguage());
        }
        // The remote fetch is skipped on first launch. Otherwise GetUserLanguages starts a chain
        // that ends with GetQuizCategory.
        if (!prefManager.isFirstTimeLaunch()) {
            GetUserLanguages();
        }

        // A Handler created here posts to the main thread's looper. The move after 1500 ms does
        // not wait for either request, and finish leads to onDestroy removing the observer.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(act, ChangeLaguageActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        }, 1500);

    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void changeLang(String lang) {
        // Names are compared ignoring case, so "hindi" gives "hi". Any name not listed, such as
        // "French", falls back to "en".
        String lan = "en";
        if (lang.equalsIgnoreCase("English")) {
            lan = "en";
        } else if (lang.equalsIgnoreCase("Hindi")) {
            lan = "hi";
        } else if (lang.equalsIgnoreCase("Gujarati")) {
            lan = "gu";
        }

        Locale locale = new Locale(lan);
        // Both the JVM default locale and the base context's resource configuration are changed,
        // so strings loaded afterwards use the new language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // setLayoutDirection exists only from API 17, so older devices keep the default layout
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(config.locale);
        }
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private void GetQuizCategory() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ApiUrl.strParamAction, "getQuizCategory");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, jsonObject.toString());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                ApiUrl.strHostName, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyUtils.Log(TAG, response.toString());
                        // The three arrays are inserted in order: categories, knowledge books,
                        // question papers. A failed result with no "message" key is ignored
                        // without any dialog.
                        if (ResponseHandler.getBool(response, ApiUrl.strResult)) {
                            responseHandler.InsertQuizCategoryTable(ResponseHandler.getJSONArray(response, ApiUrl.strData));
                            responseHandler.InsertKnowledgeBooksTable(ResponseHandler.getJSONArray(response, ApiUrl.strKnowledgeBooks));
                            responseHandler.InsertQuestionPapersTable(ResponseHandler.getJSONArray(response, ApiUrl.strQuestionPapers));

                        } else if (response.has("message")) {
                            MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nQuizCategory);
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjReq, PendingID.nQuizCategory);
    }

    private void GetUserLanguages() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ApiUrl.strParamAction, "getUserLanguage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, jsonObject.toString());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                ApiUrl.strHostName, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyUtils.Log(TAG, response.toString());
                        if (ResponseHandler.getBool(response, ApiUrl.strResult)) {
                            responseHandler.InsertUserLaguageTable(ResponseHandler.getJSONArray(response, ApiUrl.strData));
                            // Categories are requested only after the language table has been
                            // filled, so a failed language request also skips them.
                            GetQuizCategory();
                        } else if (response.has("message")) {
                            MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        // Any pending request under the language tag is cancelled before this one is queued under
        // the same tag.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nChangeLaguage);
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjReq, PendingID.nChangeLaguage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mindtesterApplication.getObserver().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        // The arguments passed to update are ignored; the current action is read from the observer
        // object, and only a language change re-applies the stored language.
        if (mindtesterApplication.getObserver().getValue() == ObserverActionID.nChangeLanguage) {
            changeLang(prefManager.getUserLaguage());
        }
    }
}
