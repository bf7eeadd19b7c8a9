/*
 * Lets a user ask for a password reset by email. The button checks the typed address and the
 * connection, then posts a JSON request through the application's Volley queue and reports the
 * outcome in a dialog. A link goes back to the login screen, and the system back key does nothing
 * here. The isLoading flag is set when a request starts and cleared in both Volley callbacks, so a
 * second tap cannot send another request while one is in flight. On Lollipop and later the window
 * draws edge to edge under a transparent status bar.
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
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.PendingID;
import com.lanlatra.mindtester.connection.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeedHelpActivity extends Activity {
    private static final String TAG = NeedHelpActivity.class.getSimpleName();
    private Activity act;
    private EditText edtEmail;
    private Button btnForgotPWD;
    private TextView txtLogin;

    /**
     * True from the moment a request is built until its success or error callback runs.
     * UserForGetPassword returns at once while it is set.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_help);

        // These layout flags let the content extend under the status bar, which
        // changeStatusBarColor then makes transparent. Both steps run only on Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        changeStatusBarColor();

        act = this;

        edtEmail = findViewById(R.id.txt_email_et);
        btnForgotPWD = findViewById(R.id.btn_forgotpwd);
        txtLogin = findViewById(R.id.txt_login);

        btnForgotPWD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.hideSoftKeyboard(act);
                // The checks run in order and stop at the first failure: an empty field, then an
                // address that fails Patterns.EMAIL_ADDRESS, then no connection. The pattern must
                // match the whole untrimmed text, so an address with spaces around it is rejected
                // here, even though the request would send it trimmed.
                if (!(edtEmail.length() > 0)) {
                    MyUtils.showSimpleAlertDialog(act, "Invalid Email");
                } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches()) {
                    MyUtils.showSimpleAlertDialog(act, "Invalid Email");
                } else {
                    if (NetworkUtil.getConnectivityStatus(act)) {
                        UserForGetPassword();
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
     * An empty body that does not call super swallows the back key, so this screen can only be
     * left through the login link.
     */
    @Override
    public void onBackPressed() {

    }

    private void UserForGetPassword() {
        if (isLoading) return;

        isLoading = true;
        MyUtils.showProgress(act);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ApiUrl.strParamAction, "getUserForgetPassword");
            jsonObject.put(ApiUrl.strParamUserEmail, edtEmail.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, jsonObject.toString());

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                ApiUrl.strHostName, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both callbacks first clear isLoading and dismiss the progress indicator,
                        // so the button works again whatever the outcome.
                        isLoading = false;
                        MyUtils.dismissProgress();
                        try {
                            if (ResponseHandler.getBool(response, ApiUrl.strResult)) {
                                JSONArray jsonArray = ResponseHandler.getJSONArray(response, ApiUrl.strData);
                                // One success dialog is shown for each element of the data array.
                                // An empty array shows none, and two elements show it twice.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    MyUtils.showAlertDialog(act, getString(R.string.txt_password_sent));
                                }
                            } else {
                                // The key tested here is the literal "message", while the text
                                // shown is read through ApiUrl.strMessage. Without that key a
                                // generic error string is shown.
                                if (response.has("message"))
                                    MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                                else
                                    MyUtils.showAlertDialog(act, getString(R.string.error));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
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

        // Pending requests under the forgot-password tag are cancelled before this one is queued
        // under the same tag.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nForgetPassword);
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjReq, PendingID.nForgetPassword);
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws system bar backgrounds, so
            // the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
