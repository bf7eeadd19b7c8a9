/*
 * Registers a new account and then signs the user straight in. The join button validates six
 * fields in a fixed order, and UserJoinUs posts the sign-up request. When the server reports
 * success, its callback calls UserLogin with the same trimmed email and password. A successful
 * login stores the returned profile through StoreUserData and replaces this screen with
 * MainActivity. The isLoading flag guards both requests and must be cleared before the second one
 * starts. The back key is swallowed, so only the login link or a finished sign-up leaves the
 * screen.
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
import com.google.firebase.iid.FirebaseInstanceId;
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

public class SignupActivity extends Activity {
    private static final String TAG = SignupActivity.class.getSimpleName();
    private Activity act;
    private EditText edtFirstName, edtLastName, edtUserName, edtEmail, edtPhone, edtPassword;
    private Button btnJoinUs;
    private TextView txtLogin;


    /**
     * Set while either network request runs. UserJoinUs and UserLogin both return at once when it
     * is true.
     */
    private boolean isLoading;
    /**
     * Read from StoreUserData on creation, but UserLogin resets it to null and refills it from the
     * login response before using it.
     */
    private ProfileObject profileObject;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        changeStatusBarColor();
        act = this;

        prefManager = new PrefManager(act);
        profileObject = new StoreUserData().getUsers(act);

        edtFirstName = findViewById(R.id.txt_firstName_et);
        edtLastName = findViewById(R.id.txt_lastName_et);
        edtUserName = findViewById(R.id.txt_userName_et);
        edtEmail = findViewById(R.id.txt_email_et);
        edtPhone = findViewById(R.id.txt_phone_et);
        edtPassword = findViewById(R.id.txt_password_et);
        btnJoinUs = findViewById(R.id.btn_joinus);
        txtLogin = findViewById(R.id.txt_login);


        btnJoinUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.hideSoftKeyboard(act);
                // Checks stop at the first failure, in the order first name, last name, user name,
                // email, phone, password, so each tap shows at most one message. Emptiness is
                // tested on the raw text length, so a field holding only spaces passes but is sent
                // as an empty string after trimming.
                if (!(edtFirstName.length() > 0)) {
                    MyUtils.showSimpleAlertDialog(act, "Invalid First Name");
                } else if (!(edtLastName.length() > 0)) {
                    MyUtils.showSimpleAlertDialog(act, "Invalid Last Name");
                } else if (!(edtUserName.length() > 0)) {
                    MyUtils.showSimpleAlertDialog(act, "Invalid User Name");
                } else if (!(edtEmail.length() > 0)) {
                    MyUtils.showSimpleAlertDialog(act, "Invalid Email");
                } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches()) {
                    MyUtils.showSimpleAlertDialog(act, "Invalid Email");
                } else if (!(edtPhone.length() > 0)) {
                    MyUtils.showSimpleAlertDialog(act, "Invalid Phone");
                } else if (!Patterns.PHONE.matcher(edtPhone.getText().toString()).matches()) {
                    MyUtils.showSimpleAlertDialog(act, "Invalid Phone");
                } else if (!(edtPassword.length() > 3)) {
                    MyUtils.showSimpleAlertDialog(act, "Password should be at least 4 character long");
                } else {
                    if (NetworkUtil.getConnectivityStatus(act)) {
                        UserJoinUs();
                    } else {
                        MyUtils.showSimpleAlertDialog(act, getString(R.string.network));
                    }
                }
            }
        });

        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(act, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_enter, R.anim.right_out);
            }
        });
    }

    /**
     * Not calling super swallows the back key, so back presses are ignored on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void UserJoinUs() {

        if (isLoading) return;

        isLoading = true;
        MyUtils.showProgress(act);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ApiUrl.strParamAction, "getUserSignUp");
            jsonObject.put(ApiUrl.strParamUserFirstName, edtFirstName.getText().toString().trim());
            jsonObject.put(ApiUrl.strParamUserLastName, edtLastName.getText().toString().trim());
            jsonObject.put(ApiUrl.strParamUserUserName, edtUserName.getText().toString().trim());
            jsonObject.put(ApiUrl.strParamUserEmail, edtEmail.getText().toString().trim());
            jsonObject.put(ApiUrl.strParamUserPhone, edtPhone.getText().toString().trim());
            jsonObject.put(ApiUrl.strParamUserPassword, edtPassword.getText().toString().trim());
            // The stored language preference is sent with both the sign-up and the login request.
            jsonObject.put(ApiUrl.strParamUserLanguage, prefManager.getUserLaguage());
            // FirebaseInstanceId.getToken can return null before a token exists, and
            // JSONObject.put with a null value leaves the key out, so the request then goes
            // without a token.
            jsonObject.put(ApiUrl.strParamUserFCMToken, FirebaseInstanceId.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                ApiUrl.strHostName, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // isLoading must be cleared here, before UserLogin is called below;
                        // otherwise UserLogin's guard would return without logging in. The
                        // progress indicator is dismissed and then shown again by UserLogin.
                        isLoading = false;
                        MyUtils.dismissProgress();
                        MyUtils.Log(TAG, response.toString());

                        if (ResponseHandler.getBool(response, ApiUrl.strResult)) {
                            // The login reads the field contents at the time the response arrives
                            // and trims them the same way as the sign-up request.
                            UserLogin(edtEmail.getText().toString().trim(), edtPassword.getText().toString().trim());
                        } else {
                            // Without a "message" key a generic error string is shown instead of
                            // the server's text.
                            if (response.has("message"))
                                MyUtils.showSimpleAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                            else
                                MyUtils.showSimpleAlertDialog(act, getString(R.string.error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                MyUtils.dismissProgress();
                MyUtils.showSimpleAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        // Registration and login requests are queued under separate tags, each cancelling earlier
        // pending requests of its own tag first.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nRegistration);
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjReq, PendingID.nRegistration);
    }

    private void UserLogin(String email, String password) {
        if (isLoading) return;

        isLoading = true;
        MyUtils.showProgress(act);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ApiUrl.strParamAction, "getUserLogin");
            jsonObject.put(ApiUrl.strParamUserEmail, email);
            jsonObject.put(ApiUrl.strParamUserPassword, password);
            jsonObject.put(ApiUrl.strParamUserLanguage, prefManager.getUserLaguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                ApiUrl.strHostName, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        isLoading = false;
                        MyUtils.dismissProgress();
                        MyUtils.Log(TAG, response.toString());
                        if (ResponseHandler.getBool(response, ApiUrl.strResult)) {
                            JSONArray jsonArray = ResponseHandler.getJSONArray(response, ApiUrl.strData);
                            // Cleared first, so a response whose data array is empty, or whose
                            // elements all fail to parse, leaves it null. In that case nothing
                            // follows: no navigation and no dialog.
                            profileObject = null;
                            // When the array has several elements, the profile from the last one
                            // that parses is kept.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    profileObject = ResponseHandler.setProfile(obj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (profileObject != null) {
                                // The login flag is set before the previously stored user is
                                // removed, so saveUser receives the profile with the flag already
                                // set.
                                profileObject.setIsLogin(true);
                                new StoreUserData().removeUser(act);
                                new StoreUserData().saveUser(act, profileObject);
                                Intent intent = new Intent(act, MainActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.right_enter, R.anim.left_out);
                                // finish takes the sign-up screen off the back stack, so back from
                                // MainActivity does not return here.
                                finish();
                            }
                        } else {
                            if (response.has("message"))
                                MyUtils.showSimpleAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                            else
                                MyUtils.showSimpleAlertDialog(act, getString(R.string.error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                MyUtils.dismissProgress();
                MyUtils.showSimpleAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nLogin);
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjReq, PendingID.nLogin);
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
