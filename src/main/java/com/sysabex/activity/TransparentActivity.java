/*
 * Shows the splash layout with its welcome title, description and fast-login button hidden. It
 * then finishes itself from a countdown timer, so the screen closes about 200 ms after creation.
 */
package com.sysabex.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.sysabex.R;

public class TransparentActivity extends AppCompatActivity {

    /** Shows the splash layout with its views hidden and closes itself after a short delay. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        TextView          welcomeTitle = findViewById(R.id.welcome_title);
        TextView          welcomeDesc  = findViewById(R.id.welcome_desc);
        AppCompatImageButton fastLoginButton = findViewById(R.id.btn_fast_login);

        welcomeTitle.setVisibility(View.GONE);
        welcomeDesc.setVisibility(View.GONE);
        fastLoginButton.setVisibility(View.GONE);

        // Runs for 200 ms with a 100 ms tick interval. The ticks do nothing, and only onFinish
        // acts, by ending the activity.
        new CountDownTimer(200, 100) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                cancel();
                finish();
            }
        }.start();

    }

}
