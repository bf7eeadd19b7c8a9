/*
 * Lets the user pick the app language, either during first-run onboarding or when opened from
 * settings, which a stored flag read at start tells apart. The list of languages comes from a
 * local table behind ResponseHandler. It is fetched from the server only when that table is empty,
 * and a single entry skips straight to the welcome screen. Confirming applies the chosen locale to
 * the resources. In onboarding it then moves on to the welcome screen, while in settings it posts
 * the choice to the server, reloads the profile, saves it and reopens MainActivity. A shared
 * isLoading flag keeps the network calls from overlapping, and in settings mode it stays set from
 * the update call until the profile refresh ends.
 */
package com.lanlatra.mindtester.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.adapter.UserLaguageAdapter;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.common.ObserverActionID;
import com.lanlatra.mindtester.common.PrefManager;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.connection.PendingID;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.object.ProfileObject;
import com.lanlatra.mindtester.object.UserLaguageObject;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLaguageActivity extends Activity {
    private static final String TAG="ChangeLaguageActivity";
    private Activity act;
    private RecyclerView rv_ChangeLanguage;
    private LinearLayoutManager layoutManager;
    private UserLaguageAdapter userLaguageAdapter;
    /**
     * Backing list for the adapter. It is replaced by a fresh list from ResponseHandler whenever
     * cached or fetched languages are shown, so each replacement also gets a new adapter.
     */
    private ArrayList<UserLaguageObject> userLaguageObjects=new ArrayList<>();
    private Button btn_ChangeLanguage;
    private PrefManager prefManager;
    /**
     * isLoading refuses a second request while one is running. isSettings is true when the screen
     * was opened from settings, and it decides where confirming and back lead.
     */
    private boolean isLoading,isSettings;
    private ResponseHandler responseHandler;
    private ProfileObject profileObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_laguage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        changeStatusBarColor();
        act=this;
        responseHandler=new ResponseHandler(act);
        profileObject=new StoreUserData().getUsers(act);
        prefManager=new PrefManager(act);

        // Defaults to false when the key was never written, which makes the screen behave as
        // onboarding.
        isSettings=(boolean)UniversalPreferences.getInstance().get(CodeReUse.KEY_ACTIVE_ISSETTING,false);

        // In onboarding, once the first launch is past, the picker is left before any view is
        // bound or any language is loaded.
        if(!isSettings) {
            // Checking for first time launch
            if (!prefManager.isFirstTimeLaunch()) {
                launchWelcomeScreen();
                finish();
                return;
            }
        }

        rv_ChangeLanguage=findViewById(R.id.rv_ChangeLanguage);
        btn_ChangeLanguage=findViewById(R.id.btn_ChangeLanguage);
        layoutManager=new LinearLayoutManager(act);
        rv_ChangeLanguage.setLayoutManager(layoutManager);
        rv_ChangeLanguage.setHasFixedSize(true);
        // Attached to the empty list up front so the RecyclerView has an adapter while languages
        // are still loading.
        userLaguageAdapter=new UserLaguageAdapter(act,userLaguageObjects);
        rv_ChangeLanguage.setAdapter(userLaguageAdapter);

        // Every branch below applies the same rule to the cached language count: 0 fetches from
        // the server, 1 goes to the welcome screen without showing a list, and 2 or more shows the
        // cached list.
        if(!isSettings){
            // Checking for first time launch
            if(!prefManager.isFirstTimeLaunch()) {
                if(responseHandler.getUserLaguageCount()==0){
                    GetUserLanguages();
                }else if(responseHandler.getUserLaguageCount()==1) {
                    launchWelcomeScreen();
                }else{
                    userLaguageObjects=responseHandler.getUserLaguage();
                    userLaguageAdapter=new UserLaguageAdapter(act,userLaguageObjects);
                    rv_ChangeLanguage.setAdapter(userLaguageAdapter);
                }
            }else{
                if(responseHandler.getUserLaguageCount()==0){
                    GetUserLanguages();
                }else if(responseHandler.getUserLaguageCount()==1) {
                    launchWelcomeScreen();
                }else{
                    userLaguageObjects=responseHandler.getUserLaguage();
                    userLaguageAdapter=new UserLaguageAdapter(act,userLaguageObjects);
                    rv_ChangeLanguage.setAdapter(userLaguageAdapter);
                }
            }
        }else{
            if(responseHandler.getUserLaguageCount()==0){
                GetUserLanguages();
            }else if(responseHandler.getUserLaguageCount()==1) {
                launchWelcomeScreen();
            }else{
                userLaguageObjects=responseHandler.getUserLaguage();
                userLaguageAdapter=new UserLaguageAdapter(act,userLaguageObjects);
                rv_ChangeLanguage.setAdapter(userLaguageAdapter);
            }
        }

        btn_ChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the language name from PrefManager rather than from the list, so whatever
                // is stored there at click time is what gets applied.
                changeLang(prefManager.getUserLaguage());
            }
        });
    }

    /**
     * Finishes this screen right after starting WelcomeActivity, so it does not stay under the
     * welcome screen.
     */
    private void launchWelcomeScreen() {
        startActivity(new Intent(act,WelcomeActivity.class));
        overridePendingTransition(R.anim.right_enter, R.anim.left_out);
        finish();
    }

    /**
     * Only on Lollipop and newer: together with the fullscreen layout flags set in onCreate, a
     * transparent status bar lets the layout show behind it.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Fetches the languages from the server and stores them in the local table. What is shown is
     * read back from that table, not taken straight from the response.
     */
    private void GetUserLanguages() {

        // Clears the list before the isLoading check, so a refused call still empties the list the
        // current adapter was built with.
        userLaguageObjects.clear();
        if (isLoading)
            return;

        isLoading = true;
        MyUtils.showProgress(act);

        JSONObject object = new JSONObject();
        try {
            object.put(ApiUrl.strParamAction, "getUserLanguage");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyUtils.Log(TAG, object.toString());

        //if you are getting json respose than add JSONObjectReqeust
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiUrl.strHostName, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isLoading = false;
                MyUtils.dismissProgress();
                MyUtils.Log(TAG, response.toString());

                boolean bResult = ResponseHandler.getBool(response, ApiUrl.strResult);

                if (bResult) {
                    responseHandler.InsertUserLaguageTable(ResponseHandler.getJSONArray(response, ApiUrl.strData));
                    // The count is re-read after insertion, so a server list with exactly one
                    // entry skips the picker just as the cached case does in onCreate.
                    if(responseHandler.getUserLaguageCount()==1) {
                        launchWelcomeScreen();
                    }else{
                        userLaguageObjects = responseHandler.getUserLaguage();
                        userLaguageAdapter = new UserLaguageAdapter(act, userLaguageObjects);
                        rv_ChangeLanguage.setAdapter(userLaguageAdapter);
                        userLaguageAdapter.notifyDataSetChanged();
                    }

                } else {
                    // Uses the server's text when the response has a message key, and the generic
                    // error string otherwise.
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
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });


        // Cancelling by the same tag first leaves at most one language fetch under this tag in the
        // queue.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nChangeLaguage);
        //add request to volley
        MindtesterApplication.getInstance().addToRequestQueue(request, PendingID.nChangeLaguage);

    }

    /**
     * Maps the stored name to a locale code, ignoring case. For example, "hindi" gives "hi", and
     * any name other than English, Hindi or Gujarati falls back to "en".
     */
    public void changeLang(String laguage) {
        String lang;
        if(laguage.equalsIgnoreCase("English")){
            lang="en";
        }else if(laguage.equalsIgnoreCase("Hindi")){
            lang="hi";
        }else if(laguage.equalsIgnoreCase("Gujarati")){
            lang="gu";
        }else{
            lang="en";
        }
        Locale myLocale = new Locale(lang);
        // Sets the JVM default locale and updates the base context's resources, so strings loaded
        // afterwards resolve for the chosen language.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // The layout direction setter exists only from API 17, so older devices keep their current
        // direction.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(config.locale);
        }
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // From settings the choice is also saved on the server. In onboarding it is only applied
        // locally before moving on.
        if(isSettings){
            UpdateUserLanguages();
        }else {
            launchWelcomeScreen();
        }
    }

    /**
     * Posts the stored language with the user's token. On success it leaves isLoading set and the
     * progress shown, handing both over to UserRefresh, which clears them when it ends.
     */
    private void UpdateUserLanguages() {

        if (isLoading)
            return;

        isLoading = true;
        MyUtils.showProgress(act);

        JSONObject object = new JSONObject();
        try {
            object.put(ApiUrl.strParamAction, "updateUserLanguage");
            object.put(ApiUrl.strParamUserLanguage, prefManager.getUserLaguage());
            object.put(ApiUrl.strParamUserUniqueToken, profileObject.getUniqueToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyUtils.Log(TAG, object.toString());

        //if you are getting json respose than add JSONObjectReqeust
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiUrl.strHostName, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyUtils.Log(TAG, response.toString());

                boolean bResult = ResponseHandler.getBool(response, ApiUrl.strResult);
                if (bResult) {
                    // Observers hear of the language change before the profile refresh starts.
                    MindtesterApplication.getInstance().getObserver().setValue(ObserverActionID.nChangeLanguage);
                    UserRefresh();

                } else {
                    isLoading = false;
                    MyUtils.dismissProgress();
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
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });


        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nUpdateLanguage);
        //add request to volley
        MindtesterApplication.getInstance().addToRequestQueue(request, PendingID.nUpdateLanguage);

    }

    /**
     * Runs only as the second step of UpdateUserLanguages and does not check isLoading itself. It
     * relies on the flag that call left set.
     */
    private void UserRefresh() {
        JSONObject object = new JSONObject();
        try {
            object.put(ApiUrl.strParamAction, "getUserRefresh");
            object.put(ApiUrl.strParamUserUniqueToken, profileObject.getUniqueToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyUtils.Log(TAG, object.toString());

        //if you are getting json respose than add JSONObjectReqeust
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiUrl.strHostName, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyUtils.Log(TAG, response.toString());

                boolean bResult = ResponseHandler.getBool(response, ApiUrl.strResult);
                if (bResult) {
                    JSONArray jsonArray = ResponseHandler.getJSONArray(response, ApiUrl.strData);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Each element overwrites profileObject, so with several entries the
                            // last one wins. With an empty array, the profile read in onCreate is
                            // kept and saved.
                            profileObject = ResponseHandler.setProfile(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                    if (profileObject != null) {
                        profileObject.setIsLogin(true);
                        // The old stored user is removed before the refreshed one is saved.
                        new StoreUserData().removeUser(act);
                        new StoreUserData().saveUser(act, profileObject);
                        MindtesterApplication.getInstance().getObserver().setValue(ObserverActionID.nUpdateProfile);

                        // Waits 1000 ms before clearing isLoading, hiding the progress and opening
                        // MainActivity.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                                MyUtils.dismissProgress();
                                UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_BACK_ISSETTING,true);
                                Intent intent = new Intent(act, MainActivity.class);
                                // If MainActivity is already in the task, CLEAR_TOP closes the
                                // activities above it, this screen included, instead of stacking a
                                // second copy.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                            }
                        }, 1000);
                    }
                } else {
                    isLoading = false;
                    MyUtils.dismissProgress();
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
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });


        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nRefreshProfile);
        //add request to volley
        MindtesterApplication.getInstance().addToRequestQueue(request, PendingID.nRefreshProfile);
    }

    @Override
    public void onBackPressed() {
        // Back works only in settings mode. There it also resets the settings flag, so the next
        // opening defaults to onboarding. In onboarding, back is ignored because super is never
        // called.
        if(isSettings){
            UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_ISSETTING,false);
            finish();
            overridePendingTransition(R.anim.left_enter, R.anim.right_out);
        }
    }
}
