/*
 * Shared UI helpers that keep a single progress dialog and a single alert dialog in static fields,
 * so a new one is skipped while the current one is showing. Each show method builds its dialog on
 * the calling thread, then posts the actual show() to the activity's UI thread and prints, rather
 * than rethrows, any BadTokenException or other RuntimeException. Two alert variants swap known
 * server message texts for localized strings; the three alert variants differ in what the OK
 * button does. dismissProgress is the only way the shown code closes the non-cancelable progress
 * dialog.
 */
package com.lanlatra.mindtester.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.activity.MainActivity;

public class MyUtils {
    /**
     * Shared by showProgress and dismissProgress; only one progress dialog exists at a time.
     */
    public static Dialog progressDialog;
    /**
     * One field for all three alert methods, so while any alert is showing, every further alert
     * request returns without effect.
     */
    private static AlertDialog alertDialog;

    /**
     * Logs at error level under the given tag. value + "" turns null into "null" rather than
     * throwing.
     */
    public static void Log(String tag, Object value) {
        Log.e(tag, value + "");
    }

    public static void showProgress(final Activity activity) {
        // Prevents stacking a second spinner when several requests start before the first
        // finishes.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        progressDialog = new Dialog(activity);
        progressDialog.setContentView(R.layout.progress_bar_layout);
        // Non-cancelable, so back presses and outside touches cannot close it; dismissProgress
        // must be called.
        progressDialog.setCancelable(false);
        // show() has to run on the UI thread; posting it lets this method be called from
        // background threads.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {

                    // The static field is read when the runnable runs, so it shows whatever dialog
                    // was last assigned and skips it if already visible.
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void showAlertDialog(final Activity activity, String message) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        // Built with the caller's activity and a dialog theme; the title is always the app name.
        alertDialog = new AlertDialog.Builder(activity, R.style.AppTheme_NoActionBar_Dialog).create();
        alertDialog.setTitle(R.string.app_name);
        // Known server messages are shown as localized strings
        if(message.equals("email or phone already exists")){
            alertDialog.setMessage(activity.getString(R.string.error_exists));
        }
        else if(message.equals("Connection Problem")){
            alertDialog.setMessage(activity.getString(R.string.error_connProb));
        }
        else if(message.equals("Username/Email/Phone and Password is not correct")){
            alertDialog.setMessage(activity.getString(R.string.error_notCorrect));
        }
        else if(message.equals("Data Not Found")){
            alertDialog.setMessage(activity.getString(R.string.error_dataNotFound));
        }
        else if(message.equals("Found Data")){
            alertDialog.setMessage(activity.getString(R.string.error_foundData));
        }
        else if(message.equals("Insert Successfully")){
            alertDialog.setMessage(activity.getString(R.string.error_insertSuccessfully));
        }
        else if(message.equals("Update Successfully")){
            alertDialog.setMessage(activity.getString(R.string.error_updateSuccessfully));
        }
        else if(message.equals("User Update Successfully")){
            alertDialog.setMessage(activity.getString(R.string.error_userUpdateSuccessfully));
        }
        else if(message.equals("Invalid First Name")){
            alertDialog.setMessage(activity.getString(R.string.error_invalidFirstName));
        }
        else if(message.equals("Invalid Last Name")){
            alertDialog.setMessage(activity.getString(R.string.error_invalidLastName));
        }
        else if(message.equals("Invalid User Name")){
            alertDialog.setMessage(activity.getString(R.string.error_invalidUserName));
        }
        else if(message.equals("Invalid Email")){
            alertDialog.setMessage(activity.getString(R.string.error_invalidEmail));
        }
        else if(message.equals("Invalid Phone")){
            alertDialog.setMessage(activity.getString(R.string.error_invalidPhone));
        }
        else if(message.equals("Password should be at least 4 character long")){
            alertDialog.setMessage(activity.getString(R.string.error_invalidPassword));
        }
        else{
            // Any text not in the list above is displayed unchanged.
            alertDialog.setMessage(message);
        }
        alertDialog.setButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (activity == null) {
                    return;
                }

                // Only a MainActivity is sent back on OK; in other activities the button just
                // closes the dialog.
                if(activity instanceof MainActivity) {
                    activity.onBackPressed();
                }
            }
        });

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {

                    if (alertDialog != null && !alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same message mapping and single-alert rule as showAlertDialog, but the OK button only closes
     * the dialog.
     */
    public static void showSimpleAlertDialog(final Activity activity, String message) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        alertDialog = new AlertDialog.Builder(activity, R.style.AppTheme_NoActionBar_Dialog).create();
        alertDialog.setTitle(R.string.app_name);
        // Known server messages are shown as localized strings
        if(message.equals("email or phone already exists")){
            alertDialog.setMessage(activity.getString(R.string.error_exists));
        }
        else if(message.equals("Connection Problem")){
            alertDialog.setMessage(activity.getString(R.string.error_connProb));
        }
        else if(message.equals("Username/Email/Phone and Password is not correct")){
            alertDialog.setMessage(activity.getString(R.string.error_notCorrect));
        }
        else if(message.equals("Data Not Found")){
            alertDialog.setMessage(activity.getString(R.string.error_dataNotFound));
        }
        else if(message.equals("Found Data")){
            alertDialog.setMessage(activity.getString(R.string.error_foundData));
        }
        else if(message.equals("Insert Successfully")){
            alertDialog.setMessage(activity.getString(R.string.error_insertSuccessfully));
        }
        else if(message.equals("Update Successfully")){
            alertDialog.setMessage(activity.getString(R.string.error_updateSuccessfully));
        }
        else if(message.equals("User Update Successfully")){
            alertDialog.setMessage(activity.getString(R.string.error_userUpdateSuccessfully));
        }
        else if(message.equals("Invalid First Name")){
            alertDialog.setMessage(activity.getString(R.string.error_invalidFirstName));
        }
        else if(message.equals("Invalid Last Name")){
            alertDialog.setMessage(activity.getString(R.string.error_invalidLastName));
        }
        else if(message.equals("Invalid User Name")){
            alertDialog.setMessage(activity.getString(R.string.error_invalidUserName));
        }
        else if(message.equals("Invalid Email")){
            alertDialog.setMessage(activity.getString(R.string.error_invalidEmail));
        }
        else if(message.equals("Invalid Phone")){
            alertDialog.setMessage(activity.getString(R.string.error_invalidPhone));
        }
        else if(message.equals("Password should be at least 4 character long")){
            alertDialog.setMessage(activity.getString(R.string.error_invalidPassword));
        }
        else{
            alertDialog.setMessage(message);
        }
        // The empty listener still gives the dialog an OK button; AlertDialog dismisses itself
        // when it is pressed.
        alertDialog.setButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {

                    if (alertDialog != null && !alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the message exactly as given, without the localized mapping, and goes back on OK from
     * any activity.
     */
    public static void showAlertDialogWithBack(final Activity activity, String message) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        alertDialog = new AlertDialog.Builder(activity, R.style.AppTheme_NoActionBar_Dialog).create();
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage(message);
        alertDialog.setButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Calls onBackPressed on every activity type, unlike showAlertDialog, which does
                // so only for MainActivity.
                activity.onBackPressed();
            }
        });

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {

                    if (alertDialog != null && !alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
