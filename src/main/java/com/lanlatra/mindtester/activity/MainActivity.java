/*
 * Hosts the signed-in shell of the app: a navigation drawer and a content area (frameContainer)
 * whose screen fragments are swapped in and out. onCreate sends anyone without a stored, logged-in
 * profile to LoginActivity. Otherwise it picks the first screen from profile completeness and
 * one-shot preference flags, fills the drawer header and subscribes to a messaging topic. Every
 * onResume starts a chain of three POST requests (installation, then points, then user refresh);
 * the last step either prompts for an update or re-saves the profile and redraws the header. Back
 * presses are routed by the screen name stored in UniversalPreferences. Static fields let the
 * static helpers act on the drawer, fragment manager and dialog set by the latest onCreate that
 * passed the login check.
 */
package com.lanlatra.mindtester.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.common.Constant;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.common.ObserverActionID;
import com.lanlatra.mindtester.common.PrefManager;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.connection.PendingID;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.customview.CustomTypefaceSpan;
import com.lanlatra.mindtester.fragment.DashBoardFragment;
import com.lanlatra.mindtester.fragment.EditProfileFragment;
import com.lanlatra.mindtester.fragment.HelpFragment;
import com.lanlatra.mindtester.fragment.KnowledgeBookFragment;
import com.lanlatra.mindtester.fragment.LeaderLevelFragment;
import com.lanlatra.mindtester.fragment.LeaderScoreFragment;
import com.lanlatra.mindtester.fragment.LeaderScoreLevelFragment;
import com.lanlatra.mindtester.fragment.ProfileFragment;
import com.lanlatra.mindtester.fragment.QuestionPaperFragment;
import com.lanlatra.mindtester.fragment.QuizCategoryFragment;
import com.lanlatra.mindtester.fragment.ScoreCardFragment;
import com.lanlatra.mindtester.fragment.ScoreFragment;
import com.lanlatra.mindtester.fragment.SettingFragment;
import com.lanlatra.mindtester.fragment.UserLeaderScoreFragment;
import com.lanlatra.mindtester.object.ProfileObject;
import com.lanlatra.mindtester.service.NetworkChangeReceiver;
import com.squareup.picasso.Picasso;
import com.valdesekamdem.library.mdtoast.MDToast;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, Observer {

    /**
     * Static so that the static fragmentJump can close the drawer; it is assigned only after the
     * login check in onCreate, so the static helpers need a MainActivity that got that far.
     */
    @SuppressLint("StaticFieldLeak")
    private static DrawerLayout drawer;
    private static final String TAG = "MainActivity";
    /**
     * Set by the first Back press on the dashboard and cleared by a Runnable posted 2000 ms later;
     * a second press inside that window leaves to the home screen.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * A single Dialog created in onCreate and reused: showNoConnectionDialog sets its content view
     * and rebinds its button each time it is shown.
     */
    private static Dialog noconnectionAlertDialog;
    /**
     * Shared with the static helpers; every content change in this class goes through it into
     * R.id.frameContainer.
     */
    private static FragmentManager fragmentManager;
    private Toolbar toolbar;
    /**
     * The content container that the drawer listener slides sideways and shrinks as the drawer
     * opens.
     */
    private LinearLayout holder;
    private ActionBarDrawerToggle toggle;
    private NavigationView navigationView;
    private View viewLeftMenu;
    /**
     * Registered in onCreate through registerNetworkBroadcastForNougat and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Static because the retry button inside the static no-connection dialog checks the active
     * network with it.
     */
    private static ConnectivityManager connectivityManager;
    /**
     * Only used as the loop variable while the drawer item fonts are set in onCreate.
     */
    private SubMenu subMenuLeft;
    private Menu LeftMenu;
    private Activity act;
    /**
     * Starts as the stored user and is replaced by the refresh response. The header, the feedback
     * email and the unique token sent with every request all read it.
     */
    private ProfileObject profileObject;
    private ImageView profile_img;
    private TextView profile_points, profile_username;
    /**
     * Created once in onCreate; showLogoutAlertDialog rebuilds its content on each call.
     */
    private Dialog logoutAlertDialog;
    private MindtesterApplication mindtesterApplication;
    private PrefManager prefManager;
    /**
     * Here it is only used for the quiz question count that decides whether Back from a quiz asks
     * for confirmation.
     */
    private ResponseHandler responseHandler;
    /**
     * reward_layout is an overlay inside the activity layout, shown and hidden by visibility
     * rather than as a Dialog.
     */
    private RelativeLayout profile_layout, reward_layout;
    private TextView txt_reward_msg;
    private Button btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        act = this;
        // Registers for application-wide notifications, which arrive in update(); onDestroy
        // removes the registration. It is done before the login check, so it also runs when the
        // activity finishes at once.
        mindtesterApplication = (MindtesterApplication) act.getApplication();
        mindtesterApplication.getObserver().addObserver(this);
        // Reads the stored user. A null result or a profile not marked as logged in fails the
        // check below.
        profileObject = new StoreUserData().getUsers(act);
        responseHandler = new ResponseHandler(act);
        prefManager = new PrefManager(act);
        // The return skips everything after it, so a redirected instance binds no views, creates
        // no dialogs and registers no network receiver.
        if (profileObject == null || !profileObject.getIsLogin()) {
            startActivity(new Intent(act, LoginActivity.class));
            finish();
            return;
        }

        // The statics are overwritten by each MainActivity that passes the login check.
        fragmentManager = getSupportFragmentManager();
        logoutAlertDialog = new Dialog(act);
        noconnectionAlertDialog = new Dialog(act);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkReceiver = new NetworkChangeReceiver();
        // The receiver is created just above so that this registration has something to register.
        registerNetworkBroadcastForNougat();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        holder = findViewById(R.id.holder);

        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
          @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Move and shrink the content along with the opening drawer
                float slideX = drawerView.getWidth() * slideOffset;
                holder.setTranslationX(slideX);
                // slideOffset runs from 0 (closed) to 1 (open), so the scale is 1 - offset/7. At
                // 0.5 it is 1 - 0.5/7 ≈ 0.929, and fully open it is ≈ 0.857. With a 300 px wide
                // drawer at offset 0.5, the translation above is 150 px.
                holder.setScaleX(1 - (slideOffset / 7));
                holder.setScaleY(1 - (slideOffset / 7));
                // The base implementation keeps the toolbar's drawer indicator animating with the
                // slide.
                super.onDrawerSlide(drawerView, slideOffset);
            }

        };

        drawer.addDrawerListener(toggle);
        // A transparent scrim keeps the moved and shrunken content from being dimmed while the
        // drawer is open.
        drawer.setScrimColor(Color.TRANSPARENT);
        // Matches the toggle indicator to the drawer's current open or closed state.
        toggle.syncState();

        reward_layout = findViewById(R.id.reward_layout);
        txt_reward_msg = findViewById(R.id.txt_reward_msg);
        btn_ok = findViewById(R.id.btn_ok);

        // Set after syncState, replacing the toggle's indicator with the app's own menu icon.
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        LeftMenu = navigationView.getMenu();

        // Applies the bold font to every top-level item and to every item of its submenu. Only one
        // level of nesting is walked.
        for (int i = 0; i < LeftMenu.size(); i++) {
            MenuItem mi = LeftMenu.getItem(i);
            subMenuLeft = mi.getSubMenu();
            if (subMenuLeft != null && subMenuLeft.size() > 0) {
                for (int j = 0; j < subMenuLeft.size(); j++) {
                    MenuItem subMenuItem = subMenuLeft.getItem(j);
                    applyFontToMenuItem(subMenuItem);
                }
            }
            applyFontToMenuItem(mi);
        }

        // Header view 0 holds the profile picture, points and username that SetUserData fills.
        viewLeftMenu = navigationView.getHeaderView(0);
        profile_img = viewLeftMenu.findViewById(R.id.profile_img);
        profile_points = viewLeftMenu.findViewById(R.id.profile_points);
        profile_username = viewLeftMenu.findViewById(R.id.profile_username);
        profile_layout = viewLeftMenu.findViewById(R.id.profile_layout);
        // Opening the profile from the header sets KEY_ACTIVE_USER_PROFILE to true, so Back from
        // ProfileFragment returns to the dashboard rather than to UserLeaderScoreFragment.
        profile_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationView.setCheckedItem(R.id.nav_dashboard);
                UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_USER_PROFILE, true);
                ProfileFragment profileFragment = new ProfileFragment();
                fragmentJump(profileFragment);
            }
        });

        navigationView.setCheckedItem(R.id.nav_dashboard);
        // A profile is treated as complete only when gender, date of birth, language and address
        // are all non-null and non-empty. Any missing field sends the user to EditProfileFragment
        // instead.
        if (profileObject.getGender() != null && !profileObject.getGender().equals("") && profileObject.getDate_of_birth() != null
                && !profileObject.getDate_of_birth().equals("") && profileObject.getLanguage() != null &&
                !profileObject.getLanguage().equals("") && profileObject.getAddress() != null && !profileObject.getAddress().equals("")) {
            // These flags are one-shot: each is cleared as soon as it is read. The edit-profile
            // flag is checked first, so if both are set only that one is consumed, and the
            // settings flag redirects the next start.
            if ((boolean) UniversalPreferences.getInstance().get(CodeReUse.KEY_ACTIVE_BACK_EDITPROFILE, false)) {
                setTitle(R.string.titleProfile);
                UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_BACK_EDITPROFILE, false);
                ProfileFragment profileFragment = new ProfileFragment();
                fragmentJump(profileFragment);
            } else if ((boolean) UniversalPreferences.getInstance().get(CodeReUse.KEY_ACTIVE_BACK_ISSETTING, false)) {
                setTitle(R.string.titleSetting);
                UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_BACK_ISSETTING, false);
                SettingFragment settingFragment = new SettingFragment();
                fragmentJump(settingFragment);
            } else {
                setTitle(R.string.titleDashboard);
                // On recreation the fragment manager restores the previous screen, so the
                // dashboard is added only on a fresh start. It is not put on the back stack,
                // unlike screens opened through fragmentJump.
                if (savedInstanceState == null) {
                    // Clearing this flag makes a later Back from EditProfileFragment go to
                    // ProfileFragment rather than the dashboard.
                    UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_USER_EDITPROFILE, false);
                    fragmentManager.beginTransaction().replace(R.id.frameContainer, new DashBoardFragment()).commit();
                }
            }
        } else {
            // With KEY_ACTIVE_USER_EDITPROFILE set to true, Back from the forced edit screen leads
            // to the dashboard.
            setTitle(R.string.titleEditProfile);
            UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_USER_EDITPROFILE, true);
            EditProfileFragment editProfileFragment = new EditProfileFragment();
            fragmentJump(editProfileFragment);
        }

        // Fills the header from the stored profile right away; UserRefresh redraws it later with
        // server data.
        SetUserData();
        FirebaseMessaging.getInstance().subscribeToTopic("mindtester_dashboard");

        // The OK button only hides the reward overlay that UserGetPoints shows.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideRewardAlertDialog();
            }
        });
    }

    /**
     * Static so that code without an instance can navigate forward. It replaces the content with
     * the given fragment, using the right_enter/left_out animations, pushes the transaction on the
     * back stack under TAG and tags the fragment with its toString(). When the drawer is open it
     * is closed first. Otherwise the same transaction runs without that step.
     */
    public static void fragmentJump(Fragment fragment) {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(TAG);
            fragmentTransaction.setCustomAnimations(R.anim.right_enter, R.anim.left_out);
            fragmentTransaction.replace(R.id.frameContainer, fragment, fragment.toString());
            fragmentTransaction.commit();
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(TAG);
            fragmentTransaction.setCustomAnimations(R.anim.right_enter, R.anim.left_out);
            fragmentTransaction.replace(R.id.frameContainer, fragment, fragment.toString());
            fragmentTransaction.commit();
        }
    }

    /**
     * The same transaction as fragmentJump but with the mirrored left_enter/right_out animations.
     * onBackPressed and the dashboard menu item use it for backward moves.
     */
    public void fragmentReplace(Fragment fragment) {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(TAG);
            fragmentTransaction.setCustomAnimations(R.anim.left_enter, R.anim.right_out);
            fragmentTransaction.replace(R.id.frameContainer, fragment, fragment.toString());
            fragmentTransaction.commit();
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(TAG);
            fragmentTransaction.setCustomAnimations(R.anim.left_enter, R.anim.right_out);
            fragmentTransaction.replace(R.id.frameContainer, fragment, fragment.toString());
            fragmentTransaction.commit();
        }
    }

    /**
     * Back navigation ignores the fragment back stack. It reads the screen name stored under
     * "active_fragment" and replaces it with a fixed parent screen, choosing between parents with
     * the one-shot flags where a screen has several. An unknown name gets the default Back.
     */
    @Override
    public void onBackPressed() {
        // While the drawer is open, Back only closes it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Defaults to an empty string when nothing is stored, which matches no branch and
            // falls through to the default Back.
            String active_fragment = (String) UniversalPreferences.getInstance().get(CodeReUse.KEY_ACTIVE_FRAGMENT, "");
            if (active_fragment.equals("DashBoardFragment")) {
                // The second press starts the launcher's home activity, which sends this task to
                // the background without finishing the activity.
                if (doubleBackToExitPressedOnce) {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }
                doubleBackToExitPressedOnce = true;
                MDToast.makeText(act, getString(R.string.exit_message), MDToast.LENGTH_SHORT, 2).show();
                // The reset is posted on the main looper. With presses at 0 ms and 1500 ms, the
                // app leaves on the second press. With presses at 0 ms and 2500 ms, each press
                // only shows the toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            } else if (active_fragment.equals("QuestionPaperFragment")) {
                fragmentReplace(new DashBoardFragment());
                navigationView.setCheckedItem(R.id.nav_dashboard);
            } else if (active_fragment.equals("QuizCategoryFragment")) {
                fragmentReplace(new DashBoardFragment());
                navigationView.setCheckedItem(R.id.nav_dashboard);
            } else if (active_fragment.equals("LeaderLevelFragment")) {
                // KEY_ACTIVE_BACK_ISDASHBOARD is read here but never cleared, so it keeps whatever
                // value the screen that set it left. When true, Back returns to the dashboard;
                // otherwise it returns to the quiz categories.
                if ((Boolean) UniversalPreferences.getInstance().get(CodeReUse.KEY_ACTIVE_BACK_ISDASHBOARD, false)) {
                    fragmentReplace(new DashBoardFragment());
                    navigationView.setCheckedItem(R.id.nav_dashboard);
                } else {
                    fragmentReplace(new QuizCategoryFragment());
                    navigationView.setCheckedItem(R.id.nav_quizcategory);
                }
            } else if (active_fragment.equals("QuestionsFragmentExit")) {
                fragmentReplace(new QuizCategoryFragment());
                navigationView.setCheckedItem(R.id.nav_quizcategory);
            } else if (active_fragment.equals("QuestionsFragment")) {
                // Only a count of exactly 30 asks for confirmation; any other count leaves to
                // LeaderLevelFragment at once. The dialog cannot be cancelled, so the user must
                // pick Yes (leave) or No (stay in the quiz).
                if (responseHandler.getQuizQuestionsCount() == 30) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
                    alertDialogBuilder.setTitle(R.string.app_name);
                    alertDialogBuilder
                            .setMessage(R.string.quiz_exit)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    fragmentReplace(new LeaderLevelFragment());
                                    navigationView.setCheckedItem(R.id.nav_quizcategory);
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    fragmentReplace(new LeaderLevelFragment());
                    navigationView.setCheckedItem(R.id.nav_quizcategory);
                }
            } else if (active_fragment.equals("ResultFragment")) {
                fragmentReplace(new LeaderLevelFragment());
                navigationView.setCheckedItem(R.id.nav_quizcategory);
            } else if (active_fragment.equals("WrongQuestionFragment")) {
                fragmentReplace(new LeaderLevelFragment());
                navigationView.setCheckedItem(R.id.nav_quizcategory);
            } else if (active_fragment.equals("ScoreCardFragment")) {
                fragmentReplace(new QuizCategoryFragment());
                navigationView.setCheckedItem(R.id.nav_quizcategory);
            } else if (active_fragment.equals("QuestionPaperFragment")) {
                fragmentReplace(new DashBoardFragment());
                navigationView.setCheckedItem(R.id.nav_dashboard);
            } else if (active_fragment.equals("ReadQuestionPaperFragment")) {
                // Reading screens go back to the dashboard when the dashboard flag is set,
                // otherwise to their own list screen.
                if ((Boolean) UniversalPreferences.getInstance().get(CodeReUse.KEY_ACTIVE_BACK_ISDASHBOARD, false)) {
                    fragmentReplace(new DashBoardFragment());
                    navigationView.setCheckedItem(R.id.nav_dashboard);
                } else {
                    fragmentReplace(new QuestionPaperFragment());
                    navigationView.setCheckedItem(R.id.nav_questionpapers);
                }
            } else if (active_fragment.equals("KnowledgeBookFragment")) {
                fragmentReplace(new DashBoardFragment());
                navigationView.setCheckedItem(R.id.nav_dashboard);
            } else if (active_fragment.equals("ReadKnowledgeBookFragment")) {
                if ((Boolean) UniversalPreferences.getInstance().get(CodeReUse.KEY_ACTIVE_BACK_ISDASHBOARD, false)) {
                    fragmentReplace(new DashBoardFragment());
                    navigationView.setCheckedItem(R.id.nav_dashboard);
                } else {
                    fragmentReplace(new KnowledgeBookFragment());
                    navigationView.setCheckedItem(R.id.nav_knowledgebooks);
                }
            } else if (active_fragment.equals("SettingFragment")) {
                fragmentReplace(new DashBoardFragment());
                navigationView.setCheckedItem(R.id.nav_dashboard);
            } else if (active_fragment.equals("HelpFragment")) {
                fragmentReplace(new DashBoardFragment());
                navigationView.setCheckedItem(R.id.nav_dashboard);
            } else if (active_fragment.equals("WebViewFragment")) {
                // Unlike onCreate, this reads KEY_ACTIVE_BACK_ISSETTING without clearing it; true
                // leads back to settings, false to the dashboard.
                if ((Boolean) UniversalPreferences.getInstance().get(CodeReUse.KEY_ACTIVE_BACK_ISSETTING, false)) {
                    fragmentReplace(new SettingFragment());
                    navigationView.setCheckedItem(R.id.nav_setting);
                } else {
                    fragmentReplace(new DashBoardFragment());
                    navigationView.setCheckedItem(R.id.nav_dashboard);
                }
            } else if (active_fragment.equals("ProfileFragment")) {
                // True when the profile was opened from the drawer header (set in onCreate's
                // header click listener); otherwise the profile is treated as reached from the
                // user leader-score screen.
                if ((Boolean) UniversalPreferences.getInstance().get(CodeReUse.KEY_ACTIVE_USER_PROFILE, false)) {
                    fragmentReplace(new DashBoardFragment());
                    navigationView.setCheckedItem(R.id.nav_dashboard);
                } else {
                    fragmentReplace(new UserLeaderScoreFragment());
                    navigationView.setCheckedItem(R.id.nav_scorecard);
                }
            } else if (active_fragment.equals("EditProfileFragment")) {
                // True when the edit screen was forced by an incomplete profile in onCreate, so
                // Back goes to the dashboard instead of the profile.
                if ((Boolean) UniversalPreferences.getInstance().get(CodeReUse.KEY_ACTIVE_USER_EDITPROFILE, false)) {
                    fragmentReplace(new DashBoardFragment());
                    navigationView.setCheckedItem(R.id.nav_dashboard);
                } else {
                    fragmentReplace(new ProfileFragment());
                    navigationView.setCheckedItem(R.id.nav_dashboard);
                }
            } else if (active_fragment.equals("ScoreLevelFragment")) {
                fragmentReplace(new ScoreFragment());
                navigationView.setCheckedItem(R.id.nav_scorecard);
            } else if (active_fragment.equals("ScoreFragment")) {
                fragmentReplace(new ScoreCardFragment());
                navigationView.setCheckedItem(R.id.nav_scorecard);
            } else if (active_fragment.equals("LeaderScoreFragment")) {
                fragmentReplace(new ScoreCardFragment());
                navigationView.setCheckedItem(R.id.nav_scorecard);
            } else if (active_fragment.equals("LeaderScoreLevelFragment")) {
                fragmentReplace(new LeaderScoreFragment());
                navigationView.setCheckedItem(R.id.nav_scorecard);
            } else if (active_fragment.equals("UserLeaderScoreFragment")) {
                fragmentReplace(new LeaderScoreLevelFragment());
                navigationView.setCheckedItem(R.id.nav_scorecard);
            } else if (active_fragment.equals("ContactUsFragment")) {
                fragmentReplace(new SettingFragment());
                navigationView.setCheckedItem(R.id.nav_setting);
            } else {
                // The default Back pops the back stack that fragmentJump and fragmentReplace
                // build, or finishes the activity when that stack is empty.
                super.onBackPressed();
            }
        }
    }

    /**
     * Sets the toolbar's title directly, replacing the text that setTitle put there in onCreate.
     */
    public void switchTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * When connected, it acts only if the no-connection dialog is showing: it dismisses the dialog
     * and the progress indicator and opens the dashboard. When not connected, each call shows the
     * dialog again.
     */
    public static void InternetError(boolean isConnected) {
        if (isConnected) {
            if (noconnectionAlertDialog.isShowing()) {
                noconnectionAlertDialog.dismiss();
                MyUtils.dismissProgress();
                fragmentJump(new DashBoardFragment());
            }
        } else {
            showNoConnectionDialog();
        }
    }

    /**
     * Forward screens open through fragmentJump. Dashboard uses fragmentReplace for the backward
     * animation, or only affects the drawer when the dashboard is already the stored active
     * screen. The remaining items start external intents or the logout dialog.
     */
    @SuppressLint("IntentReset")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_dashboard) {
            String active_fragment = (String) UniversalPreferences.getInstance().get(CodeReUse.KEY_ACTIVE_FRAGMENT, "");
            if (active_fragment.equals("DashBoardFragment")) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            } else {
                fragmentReplace(new DashBoardFragment());
            }
        } else if (id == R.id.nav_questionpapers) {
            QuestionPaperFragment questionPaperFragment = new QuestionPaperFragment();
            fragmentJump(questionPaperFragment);
        } else if (id == R.id.nav_knowledgebooks) {
            KnowledgeBookFragment knowledgeBookFragment = new KnowledgeBookFragment();
            fragmentJump(knowledgeBookFragment);
        } else if (id == R.id.nav_quizcategory) {
            QuizCategoryFragment quizCategoryFragment = new QuizCategoryFragment();
            fragmentJump(quizCategoryFragment);
        } else if (id == R.id.nav_scorecard) {
            ScoreCardFragment scoreCardFragment = new ScoreCardFragment();
            fragmentJump(scoreCardFragment);
        } else if (id == R.id.nav_setting) {
            SettingFragment settingFragment = new SettingFragment();
            fragmentJump(settingFragment);
        } else if (id == R.id.nav_help) {
            fragmentJump(new HelpFragment());
        } else if (id == R.id.nav_share) {
            // Plain-text share: the subject is the app name and the body is email_content, the
            // store link and last_content, offered through a chooser.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            i.putExtra(android.content.Intent.EXTRA_TEXT, getText(R.string.email_content)
                    + " https://play.google.com/store/apps/details?id=com.lanlatra.mindtester "
                    + getText(R.string.last_content));
            startActivity(Intent.createChooser(i, "Share link!"));
        } else if (id == R.id.nav_feedback) {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The body carries
            // the SDK level, brand and model from Build, plus the user's email and phone from the
            // profile.
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@app-support.example", null));
            email.putExtra(Intent.EXTRA_SUBJECT, "Mind Tester Android app feedback");
            email.putExtra(Intent.EXTRA_TEXT, "===========================\nApp Details" +
                    "\n\nApp Version : 2.0" + "\nAndroid Version : " + Build.VERSION.SDK_INT +
                    "\nAndroid Device : " + Build.BRAND + "\nAndroid Device Model : " + Build.MODEL +
                    "\nEmail : " + profileObject.getEmail() + "\nMobile : " + profileObject.getPhone() +
                    "\n===========================\n");
            startActivity(Intent.createChooser(email, "Send email..."));
        } else if (id == R.id.nav_rate) {
            // Tries the store app's market: URI first; ActivityNotFoundException means nothing
            // handles it, so the http store page is opened instead. The flags open the store in
            // its own task and keep it out of history.
            Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + act.getPackageName())));
            }
        } else if (id == R.id.nav_Logout) {
            showLogoutAlertDialog();
        }
        // Every item closes the drawer afterwards; returning true marks the tapped item as
        // selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Both branches register the same CONNECTIVITY_ACTION filter, so registration happens on API
     * 23 and above and not at all below that. From API 24, this broadcast reaches only receivers
     * registered at runtime, as here, not ones declared in the manifest.
     */
    private void registerNetworkBroadcastForNougat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }


    }

    protected void unregisterNetworkChanges() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example below API 23. That case is caught and only logged, so
            // onDestroy can always call this.
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and reused, so repeated calls reset the same dialog rather than stacking new ones. It
     * cannot be cancelled, so only the retry button below can dismiss it.
     */
    public static void showNoConnectionDialog() {
        noconnectionAlertDialog.setContentView(R.layout.server_down_dialog_layout);
        noconnectionAlertDialog.setCancelable(false);
        noconnectionAlertDialog.show();
        Button NoConnectionPositiveBtn = noconnectionAlertDialog.findViewById(R.id.server_connection_positiveBtn);

        NoConnectionPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry checks the network directly. When connected, it dismisses the dialog
                // and opens the dashboard; otherwise it calls showNoConnectionDialog again, which
                // rebinds this listener.
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();
                if (isConnected) {
                    if (noconnectionAlertDialog.isShowing()) {
                        noconnectionAlertDialog.dismiss();
                        fragmentJump(new DashBoardFragment());
                    }
                } else {
                 showNoConnectionDialog();
                }
            }
        });
    }

    /**
     * Cancel only dismisses the dialog. Confirm removes the stored user and clears every
     * UniversalPreferences entry, including the active-screen name and the back-navigation flags.
     * It then opens LoginActivity with the backward animation and finishes this activity.
     */
    public void showLogoutAlertDialog() {
        logoutAlertDialog.setContentView(R.layout.logout_dialog_layout);
        logoutAlertDialog.setCancelable(false);
        logoutAlertDialog.show();
        GifImageView logoutgifImageView = logoutAlertDialog.findViewById(R.id.logout_confirm_gifImageView);
        logoutgifImageView.setVisibility(View.VISIBLE);
        TextView logouttitle = logoutAlertDialog.findViewById(R.id.confirm_title);
        TextView logoutmessage = logoutAlertDialog.findViewById(R.id.confirm_message);
        Button logoutnegativeBtn = logoutAlertDialog.findViewById(R.id.confirm_negativeBtn);
        Button logoutpositiveBtn = logoutAlertDialog.findViewById(R.id.confirm_positiveBtn);

        logouttitle.setText(R.string.app_name);
        logoutmessage.setText(R.string.alert_logoutTitle);

        logoutnegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutAlertDialog.dismiss();
            }
        });
        logoutpositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutAlertDialog.dismiss();
                new StoreUserData().removeUser(act);
                UniversalPreferences.getInstance().clear();
                startActivity(new Intent(act, LoginActivity.class));
                overridePendingTransition(R.anim.left_enter, R.anim.right_out);
                finish();
            }
        });

    }

    /**
     * Loads the font from assets on each call and spans it over the whole title, from index 0 to
     * its length. SPAN_INCLUSIVE_INCLUSIVE extends the span to text inserted at either end.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/OpenSans-Bold.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * First step of the chain started in onResume: it sends the messaging token, device id, device
     * type and the user's unique token. A JSONException is only logged, so the request is still
     * sent with whatever fields were put. Success moves on to UserGetPoints. A false result shows
     * the server message only when "message" is present. A network error shows the generic error
     * text.
     */
    private void UserInstallationDevice() {
        JSONObject postparams = new JSONObject();
        try {
            postparams.put(ApiUrl.strParamAction, "getUserDeviceInstallation");
            postparams.put(ApiUrl.strParamUserFCMToken, FirebaseInstanceId.getInstance().getToken());
            postparams.put(ApiUrl.strParamUserDeviceId, Constant.strDeviceID);
            postparams.put(ApiUrl.strParamUserDeviceType, "Android");
            postparams.put(ApiUrl.strParamUserUniqueToken, profileObject.getUniqueToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, postparams.toString());
        JsonObjectRequest jsonobj = new JsonObjectRequest(Request.Method.POST, ApiUrl.strHostName, postparams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        MyUtils.Log(TAG, json.toString());
                        if (ResponseHandler.getBool(json, ApiUrl.strResult)) {
                            UserGetPoints();
                        } else {
                            if (json.has("message")) {
                                MyUtils.showAlertDialog(act, ResponseHandler.getString(json, ApiUrl.strMessage));
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        // The same PendingID is passed to cancelPendingRequests and then to addToRequestQueue, so
        // each new request under this id comes after a cancel call for that id. UserGetPoints and
        // UserRefresh do the same with their own ids.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nInstallation);
        MindtesterApplication.getInstance().addToRequestQueue(jsonobj, PendingID.nInstallation);
    }

    /**
     * Second step of the chain. Both a true and a false result continue to UserRefresh; only a
     * network error stops the chain, showing the generic error.
     */
    private void UserGetPoints() {
        JSONObject postparams = new JSONObject();
        try {
            postparams.put(ApiUrl.strParamAction, "getUserPoints");
            postparams.put(ApiUrl.strParamUserUniqueToken, profileObject.getUniqueToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, postparams.toString());
        JsonObjectRequest jsonobj = new JsonObjectRequest(Request.Method.POST, ApiUrl.strHostName, postparams,
                new Response.Listener<JSONObject>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONObject json) {
                        MyUtils.Log(TAG, json.toString());
                        if (ResponseHandler.getBool(json, ApiUrl.strResult)) {
                            if (json.has(ApiUrl.strReward)) {
                                // The message is txt_reward_one, the reward value and
                                // txt_reward_two joined by spaces. For a reward of "50" it reads
                                // "<one> 50 <two>". The overlay appears only when the response
                                // carries the reward key.
                                txt_reward_msg.setText(getText(R.string.txt_reward_one) + " "
                                        + ResponseHandler.getString(json, ApiUrl.strReward) + " " + getText(R.string.txt_reward_two));
                                showRewardAlertDialog();
                            }
                            UserRefresh();
                        } else {
                            UserRefresh();
                        }
                    }

                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nPoints);
        MindtesterApplication.getInstance().addToRequestQueue(jsonobj, PendingID.nPoints);
    }

    public void showRewardAlertDialog() {
        reward_layout.setVisibility(View.VISIBLE);
    }

    public void hideRewardAlertDialog() {
        reward_layout.setVisibility(View.GONE);
    }

    /**
     * Last step of the chain. It either prompts for an update or, when no newer version is
     * reported, stores the returned profile and redraws the header. A false result shows the
     * server message only when "message" is present.
     */
    public void UserRefresh() {
        JSONObject postparams = new JSONObject();
        try {
            postparams.put(ApiUrl.strParamAction, "getUserRefresh");
            postparams.put(ApiUrl.strParamUserUniqueToken, profileObject.getUniqueToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, postparams.toString());
        JsonObjectRequest jsonobj = new JsonObjectRequest(Request.Method.POST, ApiUrl.strHostName, postparams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        MyUtils.Log(TAG, json.toString());
                        if (ResponseHandler.getBool(json, ApiUrl.strResult)) {
                            // Prompt for an update when the server reports a newer version
                            double app_version = Double.valueOf("2.0");
                            // Versions are compared as doubles: a reported "2.5" parses to 2.5,
                            // which is greater than 2.0, so the prompt appears; "2.0" does not
                            // prompt and the profile is refreshed instead.
                            double app_versionName = Double.valueOf(ResponseHandler.getString(json, "versionName"));
                            if (app_version < app_versionName) {

                                String app_forceUpdate = ResponseHandler.getString(json, "forceUpdate");
                                // A forceUpdate of 1 gives a non-cancellable dialog with only an
                                // Update button. Any other number adds a Cancel button. Either
                                // way, the profile update below is skipped for this response.
                                if (Integer.parseInt(app_forceUpdate) == 1) {
                                    new AlertDialog.Builder(act)
                                            .setTitle(getApplication().getString(R.string.alert))
                                            .setMessage(getApplication().getString(R.string.force_update_one) + " " + ResponseHandler.getString(json, "versionName") + " "
                                                    + getApplication().getString(R.string.force_update_two))
                                            .setCancelable(false)
                                            .setPositiveButton(getApplication().getString(R.string.update),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Opens the store page for this package through the
                                                            // market: URI, then dismisses the dialog.
                                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                                    Uri.parse("market://details?id=com.lanlatra.mindtester")));
                                                            dialog.dismiss();
                                                        }
                                                    }).setIcon(R.drawable.mindtester_logo).show();

                                } else {
                                    new AlertDialog.Builder(act)
                                            .setTitle(getApplication().getString(R.string.alert))
                                            .setMessage(getApplication().getString(R.string.force_update_one) + " " + ResponseHandler.getString(json, "versionName") + " "
                                                    + getApplication().getString(R.string.force_update_two))
                                            .setCancelable(false)
                                            .setPositiveButton(getApplication().getString(R.string.update),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                                    Uri.parse("market://details?id=com.lanlatra.mindtester")));
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .setNegativeButton(getApplication().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setIcon(R.drawable.mindtester_logo).show();
                                }
                            } else {
                                // Each element of the data array is parsed into a profile in turn,
                                // and the last element's result is kept. An element that throws
                                // JSONException is logged and skipped.
                                JSONArray jsonArray = ResponseHandler.getJSONArray(json, ApiUrl.strData);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        profileObject = ResponseHandler.setProfile(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (profileObject != null) {
                                    // The refreshed profile is marked as logged in before saving,
                                    // so the next onCreate passes the login check. The stored user
                                    // is removed and saved again, then the header is redrawn.
                                    profileObject.setIsLogin(true);
                                    new StoreUserData().removeUser(act);
                                    new StoreUserData().saveUser(act, profileObject);
                                    SetUserData();
                                }
                            }
                        } else {
                            if (json.has("message")) {
                                MyUtils.showAlertDialog(act, ResponseHandler.getString(json, ApiUrl.strMessage));
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nRefreshUser);
        MindtesterApplication.getInstance().addToRequestQueue(jsonobj, PendingID.nRefreshUser);
    }

    @SuppressLint("SetTextI18n")
    public void SetUserData(){
        // A non-empty picture name is loaded by Picasso from strHostProfile plus that name, with
        // male_icon shown while loading and on failure. An empty name picks an icon by gender:
        // "Female" gets female_icon, and "Male" or any other value gets male_icon.
        if (profileObject.getPicture().length() != 0) {
            Picasso.get().load(ApiUrl.strHostProfile + profileObject.getPicture()).placeholder(R.drawable.male_icon).error(R.drawable.male_icon).into(profile_img);
        } else {
            if ("Male".equals(profileObject.getGender())) {
                profile_img.setImageResource(R.drawable.male_icon);
            } else if ("Female".equals(profileObject.getGender())) {
                profile_img.setImageResource(R.drawable.female_icon);
            } else {
                profile_img.setImageResource(R.drawable.male_icon);
            }
        }
        // Points and username come from the in-memory profile, which is the stored user or the
        // latest refresh result.
        profile_points.setText(profileObject.getPoints());
        profile_username.setText(profileObject.getUsername());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the observer registration from onCreate and the network receiver registration.
        mindtesterApplication.getObserver().deleteObserver(this);
        unregisterNetworkChanges();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the activity re-fetches installation data,
        // points and the profile.
        UserInstallationDevice();
    }

    /**
     * Case-insensitive mapping: "English" gives en, "Hindi" gives hi, "Gujarati" gives gu, and
     * anything else stays en. The new Configuration carries only the locale and, from API 17, the
     * matching layout direction. The activity is not recreated, so only resources read after this
     * call use the new language.
     */
    public void changeLang(String lang) {
        String language = "en";
        if (lang.equalsIgnoreCase("English")) {
            language = "en";
        } else if (lang.equalsIgnoreCase("Hindi")) {
            language = "hi";
        } else if (lang.equalsIgnoreCase("Gujarati")) {
            language = "gu";
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(config.locale);
        }
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void update(Observable o, Object arg) {
        // The action is read from the application observer's current value, not from arg.
        // nUpdateProfile redraws the header from the in-memory profile, nChangeLanguage applies
        // the stored language, and any other value is ignored.
        if (mindtesterApplication.getObserver().getValue() == ObserverActionID.nUpdateProfile) {
            SetUserData();
        } else if (mindtesterApplication.getObserver().getValue() == ObserverActionID.nChangeLanguage) {
            changeLang(prefManager.getUserLaguage());
        }
    }
}
