/*
 * Builds the onboarding page list once, in the constructor, by pairing the two string arrays by
 * index. Every page gets a white colour, the same drawable and the number i + 1.
 */
package com.sysabex.onboard.manager;

import android.content.Context;

import com.sysabex.R;
import com.sysabex.onboard.model.OnboardPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The onboarding pages, one per entry of the string arrays onboard_titles and
 * onboard_descriptions, numbered from 1.
 */
public class PageViewManager {
    private final List<OnboardPage> pages = new ArrayList<>();

    public PageViewManager(Context context) {
        String[] titles = context.getResources().getStringArray(R.array.onboard_titles);
        String[] descriptions = context.getResources().getStringArray(R.array.onboard_descriptions);
        // The loop runs over titles only, so descriptions must have at least as many entries as
        // titles.
        for (int i = 0; i < titles.length; i++) {
            pages.add(new OnboardPage(i + 1, "#FFFFFF", R.drawable.onboard_page, titles[i], descriptions[i]));
        }
    }

    public int numPages() {
        return pages.size();
    }

    /**
     * position is zero-based, unlike the page numbers: getPage(0) returns page 1.
     */
    public OnboardPage getPage(int position) {
        return pages.get(position);
    }
}
