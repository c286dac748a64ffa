/*
 * Base activity for the flow's screens: onCreate refills the SessionManager singleton from the
 * saved bundle, finishes with an application error if required session values are missing, then
 * inflates the layout, styles the toolbar and wires up the back, navigation and close actions.
 * Outcomes reach the caller as RESULT_OK with a DGResult under "bundle.key.item", and the
 * DGResultType tells success, user quit and error apart. onSaveInstanceState and onCreate work as
 * a pair, so the singleton's state comes back when the activity is recreated. Subclasses may
 * override the layout, container and coordinator ids that onCreate and replaceFragment read.
 */
package com.sysabex.dssgate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sysabex.dssgate.model.result.DGResult;
import com.sysabex.dssgate.model.result.DGResultType;
import com.sysabex.dssgate.util.FragmentHelper;
import com.sysabex.dssgate.util.ThemeStyler;

public abstract class BaseActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ImageButton closeButton;

    /**
     * True only when the launching intent carries the first-screen extra; it decides whether back
     * reports ERROR_USER_QUIT and finishes.
     */
    public Boolean firstScreen = Boolean.FALSE;

    /**
     * Gets the intent extra.
     *
     * @param key the key Name
     * @return the intent extra
     */
    public Object getIntentExtra(String key) {
        // Returns null when there is no intent, no extras, or no value for the key.
        if (getIntent() != null && getIntent().getExtras() != null) {
            return getIntent().getExtras().get(key);
        }
        return null;
    }

    /**
     * Hide close butonu
     */
    public void hideCloseButton() {
        closeButton.setVisibility(View.GONE);
    }

    /**
     * @param fragment Replace current fragment with given fragment
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        // The fragment's own tag is passed as the transaction tag, and the target is the container
        // from getContainerId.
        FragmentHelper.replaceFragment(getSupportFragmentManager(), getContainerId(), fragment, fragment.getTag(), addToBackStack);
    }

    /**
     * Prepare the error result and close this activity
     */
    private void finishWithError() {
        Intent intent = new Intent();
        // Failure goes through RESULT_OK plus an ERROR_APPLICATON result, the same channel as
        // other outcomes, so callers must read the result type rather than the result code.
        DGResult result = new DGResult(DGResultType.ERROR_APPLICATON, DGResultType.ERROR_APPLICATON.getResultMessage());
        intent.putExtra("bundle.key.item", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Checks that the session holds the values the screens need.
     */
    private boolean isSessionValid() {
        SessionManager session = SessionManager.getInstance();
        session.getAppConfig();
        // A null app id, context url, auto-login flag, language, environment or unique id makes
        // the session invalid.
        if (session.getAppId() == null)
            return false;
        if (session.getContextUrlAppId() == null)
            return false;
        if (session.isAutoLoginOnly() == null)
            return false;
        if (session.getConfigMap() != null)
            session.getConfigMap().size();
        if (session.getLanguage() == null)
            return false;
        if (session.getEnvironment() == null)
            return false;
        if (session.getUniqueId() == null)
            return false;

        return true;
    }

    /**
     * onCreate calls this before its findViewById calls, so an overriding layout must still
     * contain the toolbar, close button and coordinator ids used there.
     */
    public int getLayoutId() {
        return R.layout.dg_activity_base;
    }

    public int getContainerId() {
        return R.id.frame_layout_container;
    }

    public int getCoordinatorId() {
        return R.id.coordinatorLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child started with one of these request codes that returns RESULT_OK has its data
        // handed straight to this activity's caller, and this activity finishes too.
        if (resultCode == RESULT_OK && (requestCode == 666 ||
                requestCode == 555 || requestCode == 444)) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * On the first screen, reports that the user quit and finishes; otherwise goes back.
     */
    @Override
    public void onBackPressed() {
        // On the first screen, the method returns after finish(), so super.onBackPressed() does
        // not run.
        if (firstScreen) {
            Intent intent = new Intent();
            DGResult result = new DGResult(DGResultType.ERROR_USER_QUIT);
            intent.putExtra("bundle.key.item", result);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring must come before validation: after recreation the singleton may be empty until
        // this bundle refills it.
        SessionManager.getInstance().restoreState(savedInstanceState, this);
        if (!isSessionValid()) {
            finishWithError();
            // Returning here skips setContentView, so toolbar and closeButton stay null on this
            // path.
            return;
        }
        setContentView(getLayoutId());
        toolbar = findViewById(R.id.toolbar);
        closeButton = findViewById(R.id.imageViewClose);
        ViewGroup coordinatorLayout = findViewById(getCoordinatorId());
        ThemeStyler styler = new ThemeStyler(this);
        styler.styleBackground(coordinatorLayout);
        styler.styleBackground(toolbar);
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);
        // Only the first screen keeps its close button and loses the up arrow; other screens hide
        // the close button and rely on navigation instead.
        if (getIntent().getBooleanExtra("bundle.key.item.is.first.screen", false)) {
            firstScreen = Boolean.TRUE;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        } else {
            hideCloseButton();
        }
        // The close-disabled extra applies on top of the first-screen choice: no up arrow and no
        // close button either way.
        if (getIntent().getBooleanExtra("bundle.key.item.is.close.disabled", false)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            hideCloseButton();
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation finishes without setting a result, unlike back on the first screen or
                // the close button.
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                DGResult result = new DGResult(DGResultType.ERROR_USER_QUIT);
                intent.putExtra("bundle.key.item", result);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // The session is rechecked on each resume, not only at creation.
        if (!isSessionValid()) {
            finishWithError();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Session values travel in this activity's bundle, and onCreate reads them back before
        // validating.
        SessionManager.getInstance().saveState(outState);
    }
}
