/*
 * Shows the splash layout with its title, description and fast-login button hidden, then finishes
 * itself at once and opens TransparentActivity in its place.
 */
package com.sysabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.sysabex.R;

public class ResultActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ((TextView) findViewById(R.id.welcome_title)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.welcome_desc)).setVisibility(View.GONE);
        ((AppCompatImageButton) findViewById(R.id.btn_fast_login)).setVisibility(View.GONE);
        finish();
        Intent intent = new Intent(getBaseContext(), TransparentActivity.class);
        // Brings an existing TransparentActivity in the task to the front instead of stacking a
        // new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
