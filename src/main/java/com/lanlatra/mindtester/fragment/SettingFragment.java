/*
 * Builds the settings screen. It shows the stored app language and notification choice, and wires
 * each row to an action: opening the language picker, showing a web page or the contact screen
 * inside MainActivity, composing feedback mail, sharing the store link, or opening the store
 * listing. The fragment registers as an Observer on the application's observable when its view is
 * created and removes itself when the view is destroyed. In between, update reacts to a
 * language-change signal by refreshing the language label and switching the resource locale
 * through changeLang.
 */
package com.lanlatra.mindtester.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.activity.ChangeLaguageActivity;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.ObserverActionID;
import com.lanlatra.mindtester.common.PrefManager;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.object.ProfileObject;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class SettingFragment extends Fragment implements Observer {

	private static final String TAG = "SettingFragment";
	
	private View view;
	/**
	 * Each row is looked up and given its click listener in onCreateView.
	 */
	private LinearLayout lv_ChangeLanguage, lv_AboutUs, lv_PrivacyPolicy, lv_Feedback, lv_ContactUs, lv_Share, lv_Rate;
	private TextView txt_appLanguage, txt_appVersion;
	private Activity act;
	private PrefManager prefManager;
	private SwitchCompat sw_Notification;
	private ResponseHandler responseHandler;
	private ProfileObject profileObject;
	private boolean isLoading;
	/**
	 * Kept so that onDestroyView unregisters from the same observable this fragment registered
	 * with in onCreateView.
	 */
	private MindtesterApplication mindtesterApplication;

	public static SettingFragment newInstance() {
		return new SettingFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switchTitle(getString(R.string.titleSetting));
	}

	public void switchTitle(String title) {
		if (getActivity() == null)
			return;
		if (getActivity() instanceof MainActivity)
			((MainActivity) getActivity()).switchTitle(title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_setting, container, false);
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "SettingFragment");
		act = getActivity();

		profileObject = new StoreUserData().getUsers(act);
		prefManager = new PrefManager(act);
		responseHandler = new ResponseHandler(act);
		
		mindtesterApplication = (MindtesterApplication)act.getApplication();
		// Pairs with deleteObserver in onDestroyView, so update does not touch txt_appLanguage
		// after this view is gone.
		mindtesterApplication.getObserver().addObserver(this);
		
		txt_appLanguage = view.findViewById(R.id.txt_appLanguage);
		lv_ChangeLanguage = view.findViewById(R.id.lv_ChangeLanguage);
		sw_Notification = view.findViewById(R.id.sw_Notification);
		lv_AboutUs = view.findViewById(R.id.lv_AboutUs);
		lv_PrivacyPolicy = view.findViewById(R.id.lv_PrivacyPolicy);
		lv_Feedback = view.findViewById(R.id.lv_Feedback);
		lv_ContactUs = view.findViewById(R.id.lv_ContactUs);
		lv_Share = view.findViewById(R.id.lv_Share);
		lv_Rate = view.findViewById(R.id.lv_Rate);
		txt_appVersion = view.findViewById(R.id.txt_appVersion);

		txt_appLanguage.setText(prefManager.getUserLaguage());
		// The checked state is set before the listener below is attached, so loading the saved
		// value does not write it back through setReceiveNotification.
		sw_Notification.setChecked(prefManager.getReceiveNotification());
		txt_appVersion.setText("2.0");

        lv_ChangeLanguage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only open the language picker when there is more than one language
                if(responseHandler.getUserLaguageCount() == 1 || responseHandler.getUserLaguageCount() == 0) {
                } else {
                    // Written before the activity starts, so the flag is already stored when
                    // ChangeLaguageActivity opens.
                    UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_ISSETTING, true);
                    Intent gotochangelang = new Intent(act, ChangeLaguageActivity.class);
                    startActivity(gotochangelang);
                    // Passing zero for both animation resources turns off the transition into the
                    // picker.
                    act.overridePendingTransition(0, 0);
                }
            }
        });

		sw_Notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefManager.setReceiveNotification(isChecked);
			}
		});

		lv_AboutUs.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
                // Records that the web page was opened from settings before the content is
                // switched.
                UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_BACK_ISSETTING, true);
                Fragment fragment = new WebViewFragment();
                Bundle args = new Bundle();
                // WebViewFragment receives its title and page address through the FragmentTitle
                // and URL argument keys.
                args.putString("FragmentTitle", "About Us");
                args.putString("URL", ApiUrl.strHostAboutUs);
                fragment.setArguments(args);
                switchContent(fragment);
			}
		});

		lv_PrivacyPolicy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
                UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_BACK_ISSETTING, true);
                Fragment fragment = new WebViewFragment();
                Bundle args = new Bundle();
                args.putString("FragmentTitle", "Privacy Policy");
                args.putString("URL", ApiUrl.strHostPrivacyPolicy);
                fragment.setArguments(args);
                switchContent(fragment);
			}
		});

		lv_Feedback.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("IntentReset")
			public void onClick(View v) {
				String feedbackEmail = "feedback@app.example";

				// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
				// addresses.
				Intent it = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", feedbackEmail, null));
				it.putExtra(Intent.EXTRA_SUBJECT, "Mind Tester Android app feedback");
				// The body lists the app version, SDK level, device brand and model, and the
				// profile's email and phone, between separator lines.
				String text = "===========================\nApp Details\n\nApp Version : " + "2.0" + "\n"
						+ "Android Version : " + android.os.Build.VERSION.SDK_INT + "\n"
						+ "Android Device : " + android.os.Build.BRAND + "\n"
						+ "Android Device Model : " + android.os.Build.MODEL + "\n"
						+ "Email : " + profileObject.getEmail() + "\n" + "Mobile : " + profileObject.getPhone()
						+ "\n" + "===========================\n";
				it.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(it, "Send email..."));
			}
		});

		lv_ContactUs.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ContactUsFragment contactUsFragment = new ContactUsFragment();
				switchContent(contactUsFragment);
			}
		});

		lv_Share.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("IntentReset")
			public void onClick(View v) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET drops the share target from this task when
				// the task is reset from the launcher.
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				shareIntent.putExtra(Intent.EXTRA_TEXT,
						getText(R.string.email_content) + " https://play.google.com/store/apps/details?id=com.lanlatra.mindtester "
								+ getText(R.string.last_content));
				act.startActivity(Intent.createChooser(shareIntent, "Share link!"));
			}
		});

		lv_Rate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The market scheme opens the listing for this app's package name in an installed
				// store app.
				Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// NO_HISTORY keeps the store out of the back stack, and NEW_DOCUMENT together with
				// MULTIPLE_TASK opens it as a separate task.
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					// No market app installed: open the store page in a browser
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://play.google.com/store/apps/details?id=" + act.getPackageName())));
				}
			}
		});

		return view;
	}

	/**
	 * Only a MainActivity host performs the jump, through its static fragmentJump; with any other
	 * host the click does nothing.
	 */
	public void switchContent(Fragment fragment) {
		if (getActivity() == null)
			return;
		if (getActivity() instanceof MainActivity) {
			MainActivity.fragmentJump(fragment);
		}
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
		mindtesterApplication.getObserver().deleteObserver(this);
	}
	
	public void changeLang(String language) {
	    // Matching ignores case, and any name other than English, Hindi or Gujarati falls back to
	    // en. For example, "Hindi" maps to hi and "French" maps to en.
	    String lang = "en";
	    if(language.equalsIgnoreCase("English"))
	        lang = "en";
	    else if(language.equalsIgnoreCase("Hindi"))
	        lang = "hi";
		else if(language.equalsIgnoreCase("Gujarati"))
			lang = "gu";
	    Locale locale = new Locale(lang);
	    // Also sets the JVM default locale, so locale-dependent formatting follows the choice as
	    // well as resource lookup.
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    // The layout direction follows the locale only on API 17 and above, where
	    // setLayoutDirection exists.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	        config.setLayoutDirection(config.locale);
	    // Changes the base context's resources, so strings looked up afterward follow the new
	    // locale; text already on screen is not redrawn by this call.
	    act.getBaseContext().getResources().updateConfiguration(config,
	    		act.getBaseContext().getResources().getDisplayMetrics());
	}

	@Override
	public void update(Observable o, Object arg) {
		// Only the nChangeLanguage value is acted on, and any other value from the shared
		// observable is ignored. The label is refreshed before the locale is switched.
		if (mindtesterApplication.getObserver().getValue() == ObserverActionID.nChangeLanguage) {
			txt_appLanguage.setText(prefManager.getUserLaguage());
			changeLang(prefManager.getUserLaguage());
		}
	}

}
