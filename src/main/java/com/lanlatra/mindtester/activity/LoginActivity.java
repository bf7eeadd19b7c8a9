/*
 * Signs the user in with email and password, or skips straight to MainActivity when the stored
 * profile is already marked logged in. Input and connectivity are checked locally before UserLogin
 * posts a login request that also carries the saved language. A successful reply is parsed into a
 * profile that replaces the stored user and opens MainActivity. Failures show the server's message
 * or a generic error. The isLoading flag stops a second tap from sending another request while one
 * is pending.
 */
package com.lanlatra.mindtester.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.common.Constant;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.common.NetworkUtil;
import com.lanlatra.mindtester.common.PrefManager;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.PendingID;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.object.ProfileObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    private static final String TAG="LoginActivity";
    private Activity act;
    private EditText edtEmail, edtPassword;
    private Button btnLogin;
    private TextView txtCreateAccount, txtNeedHelp;
    /**
     * Set while a login request is in flight, and cleared by both response callbacks.
     */
    private boolean isLoading;
    /**
     * Starts as the stored user, if any, and is overwritten by the profile parsed from a
     * successful login.
     */
    private ProfileObject profileObject;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        changeStatusBarColor();
        act = this;
        profileObject = new StoreUserData().getUsers(act);
        prefManager = new PrefManager(act);

        // A logged-in stored profile bypasses the form. Views are bound only in the else branch,
        // so their fields stay null on that path.
        if (profileObject != null && profileObject.getIsLogin()) {
            startActivity(new Intent(act, MainActivity.class));
            overridePendingTransition(R.anim.right_enter, R.anim.left_out);
            finish();
        } else {

            edtEmail = findViewById(R.id.txt_email_et);
            edtPassword = findViewById(R.id.txt_password_et);
            btnLogin = findViewById(R.id.btn_login);
            txtCreateAccount = findViewById(R.id.txt_create_account);
            txtNeedHelp = findViewById(R.id.txt_need_help);

            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constant.hideSoftKeyboard(act);
                    // Checks run in order and stop at the first failure: empty email, then the
                    // email pattern, then password length.
                    if (edtEmail.length() <= 0) {
                        MyUtils.showSimpleAlertDialog(act, "Invalid Email");
                        return;
                    }
                    if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches()) {
                        MyUtils.showSimpleAlertDialog(act, "Invalid Email");
                        return;
                    }

                    // Rejects 3 or fewer characters, so 4 is the minimum. The count is taken on
                    // the raw text, while the request sends it trimmed.
                    if (edtPassword.length() <= 3) {
                        MyUtils.showSimpleAlertDialog(act, "Password should be at least 4 character long");
                        return;
                    }
                    // With no connection, no request is sent and the user is told about the
                    // network instead.
                    if (NetworkUtil.getConnectivityStatus(act)) {
                        UserLogin();

                    } else {
                        MyUtils.showSimpleAlertDialog(act, getString(R.string.network));
                    }

                }
            });

            txtCreateAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(act, SignupActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_enter, R.anim.left_out);
                }
            });

            txtNeedHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(act, NeedHelpActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_enter, R.anim.left_out);
                }
            });

        }
    }

    /**
     * Posts the credentials and the saved language. The request object is built first, and only a
     * separate copy of it is logged.
     */
    private void UserLogin() {

        if (isLoading)
            return;

        isLoading = true;
        MyUtils.showProgress(act);

        JSONObject object = new JSONObject();
        try {
            object.put(ApiUrl.strParamAction, "getUserLogin");
            object.put(ApiUrl.strParamUserEmail, edtEmail.getText().toString().trim());
            object.put(ApiUrl.strParamUserPassword, edtPassword.getText().toString().trim());
            object.put(ApiUrl.strParamUserLanguage, prefManager.getUserLaguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The password is left out of the log
        JSONObject logObject = new JSONObject();
        try {
            // Copies through a toString round trip so that removing the password touches only the
            // logged copy, not the request body.
            logObject = new JSONObject(object.toString());
            logObject.remove(ApiUrl.strParamUserPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, logObject.toString());

        //if you are getting json respose than add JSONObjectReqeust
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiUrl.strHostName, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Clears the loading state before parsing, so the button can send again whatever
                // the result.
                isLoading = false;
                MyUtils.dismissProgress();
                MyUtils.Log(TAG, response.toString());

                boolean bResult = ResponseHandler.getBool(response, ApiUrl.strResult);
                if (bResult) {
                    JSONArray jsonArray = ResponseHandler.getJSONArray(response, ApiUrl.strData);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Each element overwrites profileObject, so the last entry wins. With
                            // an empty array, the profile read in onCreate, if any, is the one
                            // marked logged in and saved.
                            profileObject = ResponseHandler.setProfile(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                    if (profileObject != null) {
                        profileObject.setIsLogin(true);
                        // Removes the old stored user before saving the new one, so the next
                        // onCreate finds this profile logged in and skips the form.
                        new StoreUserData().removeUser(act);
                        new StoreUserData().saveUser(act, profileObject);

                        Intent intent = new Intent(act, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_enter, R.anim.left_out);
                        finish();
                    }
                } else {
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


        // Cancelling the nLogin tag first leaves at most one login request queued.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nLogin);
        //add request to volley
        MindtesterApplication.getInstance().addToRequestQueue(request, PendingID.nLogin);

    }

    /**
     * Transparent status bar on Lollipop and newer, matching the fullscreen layout flags set in
     * onCreate.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * With no super call, back presses are ignored on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
