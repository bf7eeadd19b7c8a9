/*
 * Shows a user's profile, filled either from locally stored user data or from a server refresh
 * call. onCreate reads a preference flag that marks the current user. The same flag decides
 * whether the edit menu is offered. onCreateView inflates and binds the views, then either fills
 * them from the stored ProfileObject or calls GetUserDetails, which posts a "getUserRefresh"
 * request and writes the response into the same views. The edit menu item hands an
 * EditProfileFragment to MainActivity to replace this screen.
 */
package com.lanlatra.mindtester.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.squareup.picasso.Picasso;
import com.zookey.universalpreferences.UniversalPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private static final String TAG = ProfileFragment.class.getSimpleName();

    private View view;
    private Activity act;
    private ProfileObject profileObject;
    /**
     * isCurrntUser is set once in onCreate and picks the local or the server path. isLoading is
     * true only while a GetUserDetails request is in flight, and both callbacks reset it.
     */
    private boolean isCurrntUser, isLoading;
    private ResponseHandler responseHandler;

    private ImageView profile_img;
    private TextView profile_points;
    private TextView profile_userName;
    private TextView profile_email;
    private TextView profile_fullName;
    private LinearLayout profile_phone_layout;
    private TextView profile_phone;
    private TextView profile_gender;
    private TextView profile_dob;
    private TextView profile_language;
    private TextView profile_address;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored value is cast to boolean with false as the default, so a key that was never
        // written leads to the server path and no edit menu.
        isCurrntUser = (boolean) UniversalPreferences.getInstance().get(CodeReUse.KEY_ACTIVE_USER_PROFILE, false);
        if(isCurrntUser) {
            setHasOptionsMenu(true);
        }
        // onCreate runs after the fragment is attached, so switchTitle normally finds the host
        // activity here.
        switchTitle(getString(R.string.titleProfile));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        // This is written every time the view is created, so the stored name follows whichever
        // fragment built its view last.
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "ProfileFragment");

        act = getActivity();
        // The stored user is loaded on both paths, though only the current-user branch reads it
        // for display.
        profileObject = new StoreUserData().getUsers(act);

        profile_img = view.findViewById(R.id.profile_img);
        profile_points = view.findViewById(R.id.profile_points);
        profile_userName = view.findViewById(R.id.profile_userName);
        profile_email = view.findViewById(R.id.profile_email);
        profile_fullName = view.findViewById(R.id.profile_fullName);
        profile_phone_layout = view.findViewById(R.id.profile_phone_layout);
        profile_phone = view.findViewById(R.id.profile_phone);
        profile_gender = view.findViewById(R.id.profile_gender);
        profile_dob = view.findViewById(R.id.profile_dob);
        profile_language = view.findViewById(R.id.profile_language);
        profile_address = view.findViewById(R.id.profile_address);

        if(isCurrntUser) {
            // A non-empty picture name is appended to ApiUrl.strHostProfile to build the URL, so a
            // name "a.jpg" loads strHostProfile + "a.jpg". Picasso shows the male icon while
            // loading and again if the load fails.
            if(profileObject.getPicture().length() != 0) {
                Picasso.get().load(ApiUrl.strHostProfile + profileObject.getPicture())
                        .placeholder(R.drawable.male_icon)
                        .error(R.drawable.male_icon)
                        .into(profile_img);
            } else {
                // The stored gender is the receiver of equals here, so it must be non-null. Only
                // the exact, case-sensitive values "Male" and "Female" are told apart, and
                // anything else gets the male icon.
                if(profileObject.getGender().equals("Male")) {
                    profile_img.setImageResource(R.drawable.male_icon);
                } else if(profileObject.getGender().equals("Female")) {
                    profile_img.setImageResource(R.drawable.female_icon);
                } else {
                    profile_img.setImageResource(R.drawable.male_icon);
                }
            }

            profile_points.setText(profileObject.getPoints());
            profile_userName.setText(profileObject.getUsername());
            profile_email.setText(profileObject.getEmail());
            // First and last name are joined with one space, so an empty last name leaves a
            // trailing space, as in "Ann ".
            profile_fullName.setText(profileObject.getFirst_name() + " " + profileObject.getLast_name());
            // On this path the phone row keeps its layout visibility, unlike the server path,
            // which hides it.
            profile_phone.setText(profileObject.getPhone());
            profile_gender.setText(profileObject.getGender());
            profile_dob.setText(profileObject.getDate_of_birth());
            profile_language.setText(profileObject.getLanguage());
            profile_address.setText(profileObject.getAddress());
        } else {
            GetUserDetails();
        }

        return view;
    }

    // Update toolbar title
    public void switchTitle(String title) {
        // Nothing happens when the fragment is detached or hosted by any activity other than
        // MainActivity.
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            final MainActivity main = (MainActivity) getActivity();
            main.switchTitle(title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Android calls this only after setHasOptionsMenu(true), which onCreate does just for the
        // current user.
        inflater.inflate(R.menu.profile_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                Fragment fragment = new EditProfileFragment();
                switchContent(fragment);
                break;

            default:
                break;
        }
        // False is returned for every item, including edit, so the selection is not reported as
        // consumed and normal menu processing continues.
        return false;
    }

    //switch to fragment
    public void switchContent(Fragment fragment) {
        // fragmentJump is static, so the host activity is needed only for the attachment and type
        // checks.
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            MainActivity.fragmentJump(fragment);
        }
    }

    /**
     * Posts a profile refresh for the token held in preferences and fills the views from the
     * reply.
     */
    private void GetUserDetails() {
        // A second call while a request is pending is ignored, so repeated view creation cannot
        // stack requests.
        if(isLoading) {
            return;
        }
        isLoading = true;
        // The progress indicator opened here is dismissed in both the success and the error
        // callback.
        MyUtils.showProgress(act);

        JSONObject params = new JSONObject();
        // A JSONException from put is only printed, and the request is still sent with whatever
        // params were set.
        try {
            params.put(ApiUrl.strParamAction, "getUserRefresh");
            params.put(ApiUrl.strParamUserUniqueToken, UniversalPreferences.getInstance().get(CodeReUse.KEY_ACTIVE_USER_UNIQUETOKEN, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, params.toString());
        // Volley posts params as the JSON body to ApiUrl.strHostName and delivers both callbacks
        // on the main thread.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, ApiUrl.strHostName, params, new Response.Listener<JSONObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONObject response) {
                // The flag and the progress are cleared before the isAdded check, so they reset
                // even after detachment, when the view updates are skipped.
                isLoading = false;
                MyUtils.dismissProgress();
                MyUtils.Log(TAG, response.toString());
                if (!isAdded()) return;
                // When strResult is true, each object in the strData array is written into the
                // same views. With two entries the second one's values remain on screen.
                if (ResponseHandler.getBool(response, ApiUrl.strResult)) {

                    JSONArray arUser = ResponseHandler.getJSONArray(response, ApiUrl.strData);
                    for(int i = 0; i < arUser.length(); i++) {
                        try {
                            JSONObject objUser = arUser.getJSONObject(i);

                            // The gender is compared with the constant as the receiver, so a null
                            // gender falls through to the male icon.
                            if(ResponseHandler.getString(objUser, ApiUrl.STR_USER_PICTURE).length() != 0) {
                                Picasso.get().load(ApiUrl.strHostProfile + ResponseHandler.getString(objUser, ApiUrl.STR_USER_PICTURE))
                                        .placeholder(R.drawable.male_icon)
                                        .error(R.drawable.male_icon)
                                        .into(profile_img);
                            } else {
                                String gender = ResponseHandler.getString(objUser, ApiUrl.STR_USER_GENDER);
                                if("Male".equals(gender)) {
                                    profile_img.setImageResource(R.drawable.male_icon);
                                } else if("Female".equals(gender)) {
                                    profile_img.setImageResource(R.drawable.female_icon);
                                } else {
                                    profile_img.setImageResource(R.drawable.male_icon);
                                }
                            }

                            profile_points.setText(ResponseHandler.getString(objUser, ApiUrl.STR_USER_POINTS));
                            profile_userName.setText(ResponseHandler.getString(objUser, ApiUrl.STR_USER_USERNAME));
                            profile_email.setText(ResponseHandler.getString(objUser, ApiUrl.STR_USER_EMAIL));
                            profile_fullName.setText(ResponseHandler.getString(objUser, ApiUrl.STR_USER_FIRST_NAME) + " " + ResponseHandler.getString(objUser, ApiUrl.STR_USER_LAST_NAME));
                            profile_phone.setText(ResponseHandler.getString(objUser, ApiUrl.STR_USER_PHONE));

                            // The phone text is set, but both the row and the field are then
                            // hidden, so on this path the phone number is never shown.
                            profile_phone_layout.setVisibility(View.GONE);
                            profile_phone.setVisibility(View.GONE);

                            profile_gender.setText(ResponseHandler.getString(objUser, ApiUrl.STR_USER_GENDER));
                            profile_dob.setText(ResponseHandler.getString(objUser, ApiUrl.STR_USER_DOB));
                            profile_language.setText(ResponseHandler.getString(objUser, ApiUrl.STR_USER_LANGUAGE));
                            profile_address.setText(ResponseHandler.getString(objUser, ApiUrl.STR_USER_ADDRESS));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A server-supplied message is shown when the reply has one; otherwise a
                    // generic error string is shown.
                    if(response.has("message")) {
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
                if (!isAdded()) return;
                // Any Volley error shows the generic error, and nothing retries.
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        // Requests still queued under nGetUser are cancelled before this one is added, so an older
        // profile reply cannot overwrite the views later.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nGetUser);
        MindtesterApplication.getInstance().addToRequestQueue(jsonRequest, PendingID.nGetUser);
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
