/*
 * Shows the welcome layout only while PrefManager's first-launch flag is set, and otherwise goes
 * straight to the login. The flag is cleared only by the start button, so leaving this screen any
 * other way shows it again on the next launch. Both paths end in launchLoginScreen, which starts
 * the login, slides it in and closes this activity.
 */
package com.lanlatra.mindtester.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.common.PrefManager;

/**
 * Welcome screen of the first launch. Its button ends the first launch and opens the login; on
 * later launches the login opens at once.
 */
public class WelcomeActivity extends Activity {
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        // The early return skips setContentView, so on later launches the welcome layout is never
        // inflated.
        if (!prefManager.isFirstTimeLaunch()) {
            launchLoginScreen();
            return;
        }
        setContentView(R.layout.activity_welcome);
        Button btnStart = findViewById(R.id.btn_welcome_start);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before navigating, so it is already stored when the login
                // screen opens.
                prefManager.setFirstTimeLaunch(false);
                launchLoginScreen();
            }
        });
    }

    private void launchLoginScreen() {
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.right_enter, R.anim.left_out);
        // finish removes this screen from the back stack, so Back from the login does not return
        // here.
        finish();
    }
}
