/*
 * Shows the session's region codes in a list with a search box that narrows it, and returns the
 * tapped region to the calling activity as its result. bindViews builds the adapter over a copy of
 * the session list, marks the preselected id and prepares a TextWatcher that rebuilds the shown
 * list from the full session list on each edit. The watcher is attached only between onStart and
 * onStop. setSelectedRegionId has to be called before the views are bound, because the id is read
 * only when the adapter is built.
 */
package com.sysabex.dssgate.flow.regionSelect;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sysabex.dssgate.BaseFragment2;
import com.sysabex.dssgate.R;
import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.adapter.OnAccountClickListener;
import com.sysabex.dssgate.adapter.RegionListAdapter;
import com.sysabex.dssgate.client.model.RegionCode;
import com.sysabex.dssgate.util.ThemeStyler;
import com.sysabex.dssgate.util.TurkishStringMatcher;
import com.sysabex.dssgate.view.DGEditText;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RegionSelectFragment extends BaseFragment2 {

    /**
     * The region id that the adapter highlights; it is read once, in bindViews.
     */
    private int selectedRegionId;
    RecyclerView recyclerView;
    TextInputLayout searchLayout;
    DGEditText searchEditText;
    private TextWatcher searchWatcher;

    @Override
    public int getLayoutResource() {
        return R.layout.dg_fragment_region_select;
    }

    public void setSelectedRegionId(int selectedRegionId){
        this.selectedRegionId = selectedRegionId;
    }

    @Override
    public void bindViews(View v) {
        recyclerView = v.findViewById(R.id.region_select_recycler_view);
        searchLayout = v.findViewById(R.id.textInputLayoutSearch);
        searchEditText = v.findViewById(R.id.editTextSearch);
        final List<RegionCode> regions = SessionManager.getInstance().getRegionCodes();
        // Copies the session list into a new LinkedList, which becomes the adapter's first
        // contents.
        List<RegionCode> regionList = new LinkedList<>(regions);
        RegionListAdapter adapter = new RegionListAdapter(regionList, selectedRegionId, SessionManager.getInstance().getTheme(getContext()).getRegionSelectIcon());
        adapter.setClickListener(new OnAccountClickListener() {
            @Override
            public void onItemClick(Object notificationDto, int position) {
                FragmentActivity activity = getActivity();
                Intent returnIntent = new Intent();
                // The tapped item is cast to RegionCode and stored under the key that
                // RegisterFragment.onActivityResult reads for request 777.
                returnIntent.putExtra("bundle.key.item",(RegionCode)notificationDto);
                finishActivityWithResult(activity, returnIntent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        searchLayout.setHint(getLocalizedString("regionselect.search.hint"));
        // Only afterTextChanged does any work. It filters the full session list each time rather
        // than the list currently shown, so deleting characters widens the results again.
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                List<RegionCode> prefiltered;
                // An empty search box restores every session region unfiltered.
                if(searchEditText.getText() == null || searchEditText.getText().length() <= 0){
                    prefiltered = SessionManager.getInstance().getRegionCodes();
                }else{
                    prefiltered = new ArrayList<>();
                    for (RegionCode regionCode :
                            SessionManager.getInstance().getRegionCodes()) {
                        // A region is kept when any of its four fields is non-null and
                        // TurkishStringMatcher.containsIgnoreCaseTurkish matches it against the
                        // query. Null fields are skipped, so they never cause a match.
                        if((regionCode.getCountryName()!= null && TurkishStringMatcher.containsIgnoreCaseTurkish(regionCode.getCountryName(), s)) ||
                                (regionCode.getCountryIsoCode()!= null && TurkishStringMatcher.containsIgnoreCaseTurkish(regionCode.getCountryIsoCode(), s)) ||
                                (regionCode.getCountryNameEn()!= null && TurkishStringMatcher.containsIgnoreCaseTurkish(regionCode.getCountryNameEn(), s)) ||
                                (regionCode.getRegionCode()!= null && TurkishStringMatcher.containsIgnoreCaseTurkish(regionCode.getRegionCode(), s))){
                            prefiltered.add(regionCode);
                        }
                    }
                }
                adapter.setRegions(prefiltered);
                // The whole list is redrawn because the filter gives no per-item change
                // information.
                adapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public String getTitleText() {
        // Fixed Turkish title, not taken from the localized strings.
        return "Ülke kodu seçme ekranı";
    }

    @Override
    public void applyTheme(ThemeStyler themeStyler) {
        themeStyler.styleTextInput(searchLayout);
    }

    public static RegionSelectFragment newInstance() {
        return new RegionSelectFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The watcher is created once in bindViews and added here, so edits made while the
        // fragment is stopped do not run the filter.
        searchEditText.addTextChangedListener(searchWatcher);
    }

    @Override
    public void onStop() {
        // Removed before super.onStop so the same watcher is not added twice on the next onStart.
        searchEditText.removeTextChangedListener(searchWatcher);
        super.onStop();
    }
}
