/*
 * Shows the signed-in user's stored profile for editing and sends the changes to the server.
 * onCreateView reads the profile from local storage, fills the header, gender, birth-date,
 * language and address views, seeds the date picker and wires the click handlers. The gender
 * dialog and the date picker write into the text views and into the isMale/isFemale and
 * year/month/day fields. On save, every field is checked for text and connectivity is checked;
 * UpdateUserData then posts the edits, with an optional Base64 JPEG of a new photo. On success,
 * UserRefresh fetches the profile again, stores it, notifies observers and after one second
 * restarts MainActivity, while the shared isLoading flag keeps a second update from starting in
 * the meantime.
 */
package com.lanlatra.mindtester.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.adapter.UserLaguageAdapter;
import com.lanlatra.mindtester.common.Constant;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.common.NetworkUtil;
import com.lanlatra.mindtester.common.ObserverActionID;
import com.lanlatra.mindtester.common.PrefManager;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.connection.PendingID;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.object.ProfileObject;
import com.lanlatra.mindtester.object.UserLaguageObject;
import com.squareup.picasso.Picasso;
import com.zookey.universalpreferences.UniversalPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends Fragment {

    /**
     * Log tag for the request, response and path logs written below.
     */
    private static final String TAG = ProfileFragment.class.getSimpleName();

    private View view;
    private Activity act;
    private PrefManager prefManager;
    private ResponseHandler responseHandler;

    /**
     * Loaded once in onCreateView and replaced by UserRefresh after a successful update; its
     * unique token is sent with both server calls.
     */
    private ProfileObject profileObject;

    /**
     * isMale and isFemale hold the gender choice that the dialog highlights and UpdateUserData
     * sends; they are seeded in onCreateView from the stored gender, as the language flags are
     * from the stored language.
     */
    private boolean isMale = false, isFemale = false,
            isEnglish = false, isHindi = false, isGujarati = false;


    private ImageView profile_img;
    private TextView profile_userName, profile_email;

    private ImageButton imgbtn_camera;
    private TextView txt_gender_tv,txt_date_of_birth_tv,
            txt_language_tv;
    private EditText txt_address_et;
    private Button btn_editProfile_save;

    /**
     * Each call to selectGenderAlertDialog builds a new gender dialog and keeps it here so its
     * confirm button can dismiss it.
     */
    private Dialog selectGenderAlertDialog,selectLanguageAlertDialog;

    private LinearLayoutManager layoutManager;

    /**
     * Photo picked from the camera or the gallery; while it is null UpdateUserData leaves the
     * profile-image parameter out of the request.
     */
    private Bitmap bitmap = null;
    private Uri mCropImageUri;
    private String imageName;

    private UserLaguageAdapter userLaguageAdapter;
    /**
     * Filled by GetUserLanguages on first launch, one object per entry in the response's data
     * array, and cleared at the start of every call to it.
     */
    private ArrayList<UserLaguageObject> userLaguageObjects = new ArrayList<>();

    // Date Declaration
    private int year, month, day;
    // date picker
    private DatePickerDialog datePickerDialog;

    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    public EditProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Sets the activity title early; switchTitle does nothing when the fragment is not attached to
     * a MainActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchTitle(getString(R.string.titleEditProfile));
    }

    /**
     * Runs the whole setup: read the stored profile, bind the views, show the current values, seed
     * the date picker and attach the click handlers.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        // Records this fragment's name under KEY_ACTIVE_FRAGMENT in the shared preference store,
        // where other screens can read which fragment is showing.
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "EditProfileFragment");

        // Initialize
        act = getActivity();
        // The checks below call getPicture().length() with no null check, so the stored profile
        // must carry a non-null picture name.
        profileObject = new StoreUserData().getUsers(act);
        prefManager = new PrefManager(act);
        responseHandler = new ResponseHandler(act);

        // Initialize
        imgbtn_camera = view.findViewById(R.id.imgbtn_camera);
        profile_img = view.findViewById(R.id.profile_img);
        profile_userName = view.findViewById(R.id.profile_userName);
        profile_email = view.findViewById(R.id.profile_email);


        txt_gender_tv = view.findViewById(R.id.txt_gender_tv);
        txt_date_of_birth_tv = view.findViewById(R.id.txt_date_of_birth_tv);
        txt_language_tv = view.findViewById(R.id.txt_language_tv);
        txt_address_et = view.findViewById(R.id.txt_address_et);
        btn_editProfile_save = view.findViewById(R.id.btn_editProfile_save);



        // A non-empty picture name is appended to strHostProfile to build the image URL, and the
        // male icon stands in while loading and on failure; with no picture the icon follows the
        // gender, and any gender other than exactly "Female" gets the male icon.
        if (profileObject.getPicture().length() != 0) {
            Picasso.get()
                    .load(ApiUrl.strHostProfile+profileObject.getPicture())
                    .placeholder(R.drawable.male_icon)
                    .error(R.drawable.male_icon)
                    .into(profile_img);
        } else {
            if ("Male".equals(profileObject.getGender())) {
                profile_img.setImageResource(R.drawable.male_icon);
            } else if ("Female".equals(profileObject.getGender())) {
                profile_img.setImageResource(R.drawable.female_icon);
            } else {
                profile_img.setImageResource(R.drawable.male_icon);
            }
        }

        profile_userName.setText(profileObject.getUsername());
        profile_email.setText(profileObject.getEmail());

        // The stored gender text is shown as is, but the flags change only for exact "Male" or
        // "Female"; any other value leaves both false, so the gender dialog opens with nothing
        // highlighted.
        if (profileObject.getGender() != null && profileObject.getGender().length() != 0 &&
                !profileObject.getGender().equals("")) {
            txt_gender_tv.setText(profileObject.getGender());

            if (profileObject.getGender().equals("Male")) {
                isMale=true;
                isFemale=false;
            }

            if (profileObject.getGender().equals("Female")) {
                isMale=false;
                isFemale=true;
            }
        }

        //Date_of_birth

        if (profileObject.getDate_of_birth() == null || profileObject.getDate_of_birth().length() == 0 ||
                profileObject.getDate_of_birth().equals("")) {
            //get current date
            final Calendar c = Calendar.getInstance();

            //get current year, month and day
            year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based (January is 0), which is the month form
            // DatePickerDialog expects, so no adjustment is needed.
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            txt_date_of_birth_tv.setText(profileObject.getDate_of_birth());
            // The stored birth date must be in dd-MMM-yyyy form; for example "05-Mar-1990" is
            // split into year 1990, month 2 and day 5 for the picker.
            Date birthDate = Constant.convertStringToDate(profileObject.getDate_of_birth(),"dd-MMM-yyyy");
            // Read in UTC, the zone Constant parses in, so the picker opens on the stored day.
            Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            instance.setTime(birthDate);

            year = instance.get(Calendar.YEAR);
            month = instance.get(Calendar.MONTH);
            day = instance.get(Calendar.DAY_OF_MONTH);
        }

        // With exactly one quiz category, English is preselected; a stored language matched below
        // overrides this.
        if (responseHandler.getQuizCategoryCount() == 1){
            isEnglish=true;
            isHindi=false;
            isGujarati=false;
            txt_language_tv.setText(R.string.hint_english);
        }

        if (profileObject.getLanguage() != null || profileObject.getLanguage().length() != 0 ||
                !profileObject.getLanguage().equals("")) {
            // The label changes only for exact "English", "Hindi" or "Gujarati"; any other stored
            // value keeps whatever text the view already had.
            if (profileObject.getLanguage().equals("English")) {
                isEnglish=true;
                isHindi=false;
                isGujarati=false;
                txt_language_tv.setText(R.string.hint_english);
            }

            if (profileObject.getLanguage().equals("Hindi")) {
                isEnglish=false;
                isHindi=true;
                isGujarati=false;
                txt_language_tv.setText(R.string.hint_hindi);
            }

            if (profileObject.getLanguage().equals("Gujarati")) {
                isEnglish=false;
                isHindi=false;
                isGujarati=true;
                txt_language_tv.setText(R.string.hint_gujarati);
            }
        }

        if (profileObject.getAddress() != null || profileObject.getAddress().length() != 0 ||
                !profileObject.getAddress().equals("")) {
            txt_address_et.setText(profileObject.getAddress());
        }

        //create a new DatePickerDialog instance with the initial date
        datePickerDialog = new DatePickerDialog(act, myDateListener,
                year, month, day);
        // Asks the picker to hide its calendar view, so the date is chosen with the picker's
        // fields only.
        datePickerDialog.getDatePicker().setCalendarViewShown(false);

        // Click Event
        imgbtn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });

        // Opens the gender dialog, which writes the confirmed choice back into this text view.
        txt_gender_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGenderAlertDialog();
            }
        });

        txt_date_of_birth_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //show dialog
                datePickerDialog.show();
            }
        });

        // The language cannot be changed on this screen; tapping it only shows an explanatory
        // message.
        txt_language_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyUtils.showSimpleAlertDialog(act,getString(R.string.error_changeLanguage));
            }
        });

        btn_editProfile_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in order, and only the first empty one raises its message;
                // the request is sent only when all four have text and the device reports a
                // connection, otherwise the network message is shown.
                if (txt_gender_tv.getText().length() == 0){
                    MyUtils.showSimpleAlertDialog(act,getString(R.string.error_selectGender));
                }  else if (txt_date_of_birth_tv.getText().length() == 0){
                    MyUtils.showSimpleAlertDialog(act,getString(R.string.error_selectDateOfBirth));
                }  else if (txt_language_tv.getText().length() == 0){
                    MyUtils.showSimpleAlertDialog(act,getString(R.string.error_selectLanguage));
                } else if (txt_address_et.getText().length() == 0){
                    MyUtils.showSimpleAlertDialog(act,getString(R.string.error_enterAddress));
                } else {
                    if (NetworkUtil.getConnectivityStatus(act)){
                        UpdateUserData();
                    }
                    else
                        MyUtils.showSimpleAlertDialog(act,getString(R.string.network));
                }
            }
        });

        return view;
    }

    /**
     * Options are matched by their label text, so renaming one must be done in both the array and
     * the comparisons; request code 1 (camera) and 2 (gallery) must match the branches in
     * onActivityResult.
     */
    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

        final AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 1);
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled camera or gallery screen keeps the
     * previous bitmap and image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // The camera result is read from the intent's "data" extra; with no extras nothing
                // changes.
                if (data != null && data.getExtras() != null) {
                    try {
                        // Kept in the field that UpdateUserData encodes, as a gallery pick is.
                        bitmap = (Bitmap) data.getExtras().get("data");
                        profile_img.setImageBitmap(bitmap);

                        // A JPEG copy at quality 85 is also written under external storage, named
                        // by the current time in milliseconds; any failure there is only printed,
                        // so the shown and uploaded bitmap is unaffected.
                        String dir = Environment.getExternalStorageDirectory() + File.separator +
                                "Phoenix" + File.separator + "default";
                        File folder = new File(dir);
                        String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                        File out = new File(folder, fileName);
                        try {
                            OutputStream fOut = new FileOutputStream(out);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                            fOut.flush();
                            fOut.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 2) {
                // The picked content URI is resolved to a file path through the MediaStore DATA
                // column, and that file is decoded into the bitmap that will be uploaded.
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = act.getContentResolver().query(selectedImage,
                        filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                // Convert file path into bitmap image using below line.
                bitmap = BitmapFactory.decodeFile(picturePath);
                MyUtils.Log("Path", "" + picturePath);
                profile_img.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so its confirm button is the only way out shown here; taps
     * on the two images change the flags at once, and confirm then copies the choice into the
     * gender text.
     */
    public void selectGenderAlertDialog() {
        selectGenderAlertDialog = new Dialog(act);
        selectGenderAlertDialog.setContentView(R.layout.selectgender_dialog_layout);
        selectGenderAlertDialog.setCancelable(false);
        selectGenderAlertDialog.show();

        final ImageView selectgender_male = (ImageView) selectGenderAlertDialog.
                findViewById(R.id.selectgender_male);
        final ImageView selectgender_female = (ImageView) selectGenderAlertDialog.
                findViewById(R.id.selectgender_female);
        final Button button = (Button) selectGenderAlertDialog.
                findViewById(R.id.confirm_positiveBtn);

        // Opens with the gender already chosen shown in the accent colour and the other in white.
        if (isMale) {
            isMale = true;
            isFemale = false;

            selectgender_male.setBackgroundColor(ContextCompat.getColor(act, R.color.colorAccent));
            selectgender_female.setBackgroundColor(ContextCompat.getColor(act, R.color.white));
        }

        if (isFemale) {
            isMale = false;
            isFemale = true;

            selectgender_male.setBackgroundColor(ContextCompat.getColor(act, R.color.white));
            selectgender_female.setBackgroundColor(ContextCompat.getColor(act, R.color.colorAccent));
        }

        selectgender_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMale = true;
                isFemale = false;

                selectgender_male.setBackgroundColor(ContextCompat.getColor(act, R.color.colorAccent));
                selectgender_female.setBackgroundColor(ContextCompat.getColor(act, R.color.white));
            }
        });

        selectgender_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMale = false;
                isFemale = true;

                selectgender_male.setBackgroundColor(ContextCompat.getColor(act, R.color.white));
                selectgender_female.setBackgroundColor(ContextCompat.getColor(act, R.color.colorAccent));
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGenderAlertDialog.dismiss();

                // If neither flag is set, the gender text is left as it was, so the save check
                // still reports a missing gender.
                if (isMale) {
                    txt_gender_tv.setText(R.string.hint_male);
                } else if (isFemale) {
                    txt_gender_tv.setText(R.string.hint_female);
                }
            }
        });
    }

    /**
     * Forwards the title only when the host activity is a MainActivity, and returns quietly when
     * the fragment is detached.
     */
    public void switchTitle(String title) {
        if (getActivity() == null)
            return;

        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.switchTitle(title);
        }
    }

    /**
     * Shared by GetUserLanguages and UpdateUserData to refuse a new request while one is running;
     * UserRefresh does not check it but resets it when it finishes.
     */
    private boolean isLoading = false;
    /**
     * The list is cleared before the isLoading check, so even a refused call empties it. On
     * success the language array goes either into the local language table (not first launch) or
     * into userLaguageObjects as named objects (first launch), and the adapter is notified in both
     * cases.
     */
    private void GetUserLanguages() {
        userLaguageObjects.clear();

        if (isLoading)
            return;

        isLoading = true;
        MyUtils.showProgress(act);

        JSONObject params = new JSONObject();
        try {
            params.put(ApiUrl.strParamAction, "getUserLanguage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, params.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                ApiUrl.strHostName,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isLoading = false;
                MyUtils.dismissProgress();

                MyUtils.Log(TAG, response.toString());
                // The flag and progress are reset even when the fragment is gone, but no UI or
                // preference work is done after it leaves its activity.
                if (!isAdded()) return;
                if (ResponseHandler.getBool(response, ApiUrl.strResult)) {
                    if (!prefManager.isFirstTimeLaunch()) {
                        responseHandler.InsertUserLaguageTable(ResponseHandler
                                .getJSONArray(response, ApiUrl.strData));
                    } else {
                        JSONArray jsonArray_laguage = ResponseHandler
                                .getJSONArray(response, ApiUrl.strData);

                        // An entry that fails to parse is printed and skipped, so the list can be
                        // shorter than the array.
                        for (int i = 0; i < jsonArray_laguage.length(); i++) {
                            UserLaguageObject object = new UserLaguageObject();
                            try {
                                JSONObject jsonObject_Laguage = jsonArray_laguage.getJSONObject(i);
                                object.setName(ResponseHandler.getString(jsonObject_Laguage, "name"));
                                userLaguageObjects.add(object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    userLaguageAdapter.notifyDataSetChanged();
                } else {
                    // A server failure shows the server's message when the response has one,
                    // otherwise the generic error text.
                    if (response.has("message"))
                        MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                    else
                        MyUtils.showAlertDialog(act, getString(R.string.error));
                }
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
        // Any queued request under the same pending ID is cancelled first, so only the latest
        // language request of this kind remains queued.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nChangeLaguage);
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjectRequest,
                PendingID.nChangeLaguage);
    }

    /**
     * Builds the update request from the current screen state: gender from the flags, birth date
     * and address from the views, and language from PrefManager rather than from the language text
     * view.
     */
    private void UpdateUserData(){
        if (isLoading)
            return;

        isLoading = true;
        MyUtils.showProgress(act);

        String encodeImage = null;
        // The new photo is compressed at quality 100 and Base64-encoded with the DEFAULT flag,
        // which wraps the text into lines; without a new photo encodeImage stays null and is never
        // sent.
        if(bitmap!=null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byte[] byteArrayImage = outputStream.toByteArray();
            encodeImage = Base64.encodeToString(byteArrayImage,Base64.DEFAULT);
        }

        String gender = "";

        // The gender sent depends only on isMale, so when isMale is false the value sent is
        // "Female".
        if (isMale){
            gender = "Male";
        } else {
            gender = "Female";
        }

        JSONObject params = new JSONObject();
        try {
            params.put(ApiUrl.strParamAction, "updateUserData");
            params.put(ApiUrl.strParamUserGender, gender);
            params.put(ApiUrl.strParamUserDOB, txt_date_of_birth_tv.getText());
            params.put(ApiUrl.strParamUserLanguage, prefManager.getUserLaguage());
            params.put(ApiUrl.strParamUserAddress, txt_address_et.getText());
            if(bitmap!=null) {
                params.put(ApiUrl.strParamUserProfile, encodeImage);
            }
            params.put(ApiUrl.strParamUserUniqueToken, profileObject.getUniqueToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // only the action is logged, the params carry the user token
        MyUtils.Log(TAG, params.optString(ApiUrl.strParamAction));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                ApiUrl.strHostName,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                MyUtils.Log(TAG, response.toString());
                // On success neither the flag nor the progress is reset here; UserRefresh takes
                // them over and resets them after its delay.
                if (ResponseHandler.getBool(response, ApiUrl.strResult)) {
                    UserRefresh();
                } else {
                    isLoading = false;
                    MyUtils.dismissProgress();
                    if (!isAdded()) return;
                    if (response.has("message"))
                        MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                    else
                        MyUtils.showAlertDialog(act, getString(R.string.error));
                }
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
        // Cancelling the pending update first leaves a single update request queued at a time.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nUpdateProfile);
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjectRequest,
                PendingID.nUpdateProfile);
    }

    /**
     * Fetches the current profile with the user's token after an update. Each element of the data
     * array replaces profileObject in turn, so the last one wins and an empty array keeps the
     * profile already held. The result is saved locally, observers are told, and after one second
     * MainActivity is restarted.
     */
    private void UserRefresh() {
        JSONObject params = new JSONObject();
        try {
            params.put(ApiUrl.strParamAction, "getUserRefresh");
            params.put(ApiUrl.strParamUserUniqueToken, profileObject.getUniqueToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // only the action is logged, the params carry the user token
        MyUtils.Log(TAG, params.optString(ApiUrl.strParamAction));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                ApiUrl.strHostName,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyUtils.Log(TAG, response.toString());
                if (ResponseHandler.getBool(response, ApiUrl.strResult)) {

                    JSONArray jsonArray = ResponseHandler.getJSONArray(response, ApiUrl.strData);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            profileObject = ResponseHandler.setProfile(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (profileObject != null) {
                        // The refreshed profile is marked as logged in before saving, so the
                        // stored user stays signed in.
                        profileObject.setIsLogin(true);

                        // The old stored user is removed before the new one is saved, so the local
                        // copy is replaced.
                        new StoreUserData().removeUser(act);
                        new StoreUserData().saveUser(act, profileObject);

                        // Observers get the profile-update event at once, while the
                        // language-change event waits for the delayed step.
                        MindtesterApplication.getInstance().getObserver().setValue(ObserverActionID.nUpdateProfile);

                        // The Handler is created on the thread that delivers Volley responses, the
                        // main thread by default, so the delayed step runs there after 1000 ms
                        // with the progress still shown.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                                MyUtils.dismissProgress();

                                MindtesterApplication.getInstance().getObserver().setValue(ObserverActionID.nChangeLanguage);
                                // A screen left during the delay restarts nothing.
                                if (!isAdded()) return;

                                // Both branches restart MainActivity with CLEAR_TOP and no
                                // transition; they differ only in the flags left behind: a set
                                // KEY_ACTIVE_USER_EDITPROFILE is cleared, otherwise
                                // KEY_ACTIVE_BACK_EDITPROFILE is set to true.
                                if ((boolean) UniversalPreferences.getInstance().get(CodeReUse.KEY_ACTIVE_USER_EDITPROFILE, false)) {
                                    UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_USER_EDITPROFILE, false);

                                    Intent intent = new Intent(act, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    act.overridePendingTransition(0, 0);
                                } else {
                                    UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_BACK_EDITPROFILE, true);

                                    Intent intent = new Intent(act, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    act.overridePendingTransition(0, 0);
                                }
                            }
                        },1000);
                    }
                } else {
                    isLoading = false;
                    MyUtils.dismissProgress();
                    if (!isAdded()) return;
                    if (response.has("message"))
                        MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                    else
                        MyUtils.showAlertDialog(act, getString(R.string.error));
                }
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
        // Only the latest refresh request stays queued under its pending ID.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nRefreshProfile);
        MindtesterApplication.getInstance().addToRequestQueue(jsonObjectRequest,
                PendingID.nRefreshProfile);
    }

    /**
     * Stores the picked date in the shared fields and writes it to the text view in dd-MMM-yyyy,
     * the same pattern onCreateView parses, so a saved value reads back to the same day.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year_, int month_, int day_) {
                    // set selected date into textview
                    year = year_;
                    month = month_;
                    day = day_;

                    // In UTC, the zone Constant formats in, so the written day is the picked day.
                    Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    // Only the year, month and day are replaced; the time of day from getInstance
                    // stays but is not part of the written text. For example, picking 5 March 1990
                    // arrives as month_ 2 and is written as "05-Mar-1990".
                    instance.set(year,month,day);

                    txt_date_of_birth_tv.setText(Constant.convertDateToString(instance.getTime(),"dd-MMM-yyyy"));
                }
            };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
