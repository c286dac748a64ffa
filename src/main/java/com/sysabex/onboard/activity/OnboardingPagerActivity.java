/*
 * Ties a ViewPager of onboarding fragments to a single button. A page listener relabels the button
 * for the final page. The click handler either moves forward one page or, on the final page,
 * stores the onboarding flag, starts MainActivity and finishes this activity.
 */
package com.sysabex.onboard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.onboard.adapter.SlidePageAdapter;
import com.sysabex.onboard.fragments.OnboardingPageFragment;
import com.sysabex.onboard.manager.PageViewManager;
import com.sysabex.onboard.util.OnboardingSharedPref;

/**
 * Shows the onboarding pages once after the first login. "Next" turns the pages; on the last page
 * it records that onboarding was shown and opens MainActivity.
 */
public class OnboardingPagerActivity extends AppCompatActivity implements OnboardingPageFragment.OnFragmentInteractionListener {

    private ViewPager pager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_pager);
        // One PageViewManager feeds the adapter and supplies numPages to both listeners, so the
        // page count stays the same everywhere.
        final PageViewManager pageViewManager = new PageViewManager(this);
        pager = findViewById(R.id.pager);
        nextButton = findViewById(R.id.btn_next);
        pager.setAdapter(new SlidePageAdapter(getSupportFragmentManager(), pageViewManager));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages, position 2 shows done and positions 0 and 1 show next.
                nextButton.setText(position == pageViewManager.numPages() - 1 ? R.string.done : R.string.next);
            }
        });
        nextButton.setOnClickListener(v -> {
            // The check reads the current item, not the button label, so a user who swipes to the
            // final page and taps still ends onboarding.
            if (pager.getCurrentItem() < pageViewManager.numPages() - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                OnboardingSharedPref.setShowOnboarding(PreferenceManager.getDefaultSharedPreferences(this));
                startActivity(new Intent(this, MainActivity.class));
                // Finishing takes this activity off the back stack, so Back from MainActivity does
                // not reopen onboarding.
                finish();
            }
        });
    }
}
