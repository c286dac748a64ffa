/*
 * Bottom sheet for choosing one mobile on the trips screen, with a search box that filters the
 * list and reports search terms as an analytics event. init takes the list from the selected group
 * if there is one, otherwise from all mobiles. It stores that list in the static mobileList, which
 * the group sheet also reassigns, puts a MobileAliasAdapter on the fragment's mobile RecyclerView,
 * and wires OK and search. On OK, the fragment's selectedMobileId indexes mobileList to set
 * Config.selectedMobileTrip and the label. show does nothing while the fragment's group spinner
 * frame is GONE.
 */
package com.sysabex.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.MobileAliasAdapter;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.fragment.trips.TripsFragment;
import com.sysabex.model.Mobile;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.util.HashMap;
import java.util.List;

public class TripBottomViewSelectMobile extends BottomSheetDialog {

    private TripsFragment tripsFragment;
    private View view;
    public TextView okMobileButton;
    public SearchView searchView;
    private CountDownTimer countDownTimer;
    /**
     * Static, so it is shared with TripBottomViewSelectGroup, which swaps it when the group
     * changes. selectedMobileId is an index into whatever list it holds at OK time.
     */
    public static List<Mobile> mobileList;
    /**
     * Milliseconds the query must stay unchanged before its search event is sent.
     */
    private int waitingTime = 200;

    public TripBottomViewSelectMobile(Context context, TripsFragment tripsFragment) {
        super(context);
        this.tripsFragment = tripsFragment;
    }

    private void setOkMobileListener() {
        okMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means nothing is chosen. Any other value must be a valid index into the
                // current mobileList: for example, 2 picks the third Mobile.
                if (tripsFragment.selectedMobileId == -1) {
                    Config.selectedMobileTrip = null;
                    tripsFragment.selectedMobilesTextView.setText(getContext().getResources().getString(R.string.selectMobile));
                } else {
                    Config.selectedMobileTrip = mobileList.get(tripsFragment.selectedMobileId);
                    tripsFragment.selectedMobilesTextView.setText(Config.selectedMobileTrip.getAlias());
                }
                MainActivity.Current.runOnUiThread(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
    }

    public void init() {
        this.view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_sheet_select_mobile, null);

        tripsFragment.recyclerViewMobiles = view.findViewById(R.id.recyclerCars);
        tripsFragment.recyclerViewMobiles.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        tripsFragment.recyclerViewMobiles.setLayoutManager(linearLayoutManager);

        // A selected group narrows the list to that group's mobiles; without one, every mobile in
        // Config.mobileList is offered.
        if (Config.selectedGroupTrip != null)
            mobileList = Config.selectedGroupTrip.getMobiles();
        else
            mobileList = Config.mobileList;
        tripsFragment.mobileAdapter = new MobileAliasAdapter(tripsFragment, mobileList);
        tripsFragment.recyclerViewMobiles.setAdapter(tripsFragment.mobileAdapter);
        okMobileButton = this.view.findViewById(R.id.okButton);
        // searchView has to be assigned here, before setSearchView below attaches its listeners.
        searchView = this.view.findViewById(R.id.selectMobileSearch);

        // Same sizing as the group sheet: screen height minus the top margin, used for both
        // minimum and peek height.
        int height = getContext().getResources().getDisplayMetrics().heightPixels - (int) getContext().getResources().getDimension(R.dimen.bottom_sheet_top_margin);
        view.setMinimumHeight(height);
        setContentView(view);
        setOkMobileListener();
        setSearchView();
        // Requires the parent container that setContentView has just created.
        BottomSheetBehavior<?> bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomSheetBehavior.setPeekHeight(height);
    }

    public void setSearchView() {
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the search view expands it into an editable field.
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Submitting filters the list but starts no timer, so only typed changes produce
                // search events.
                tripsFragment.mobileAdapter.filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The list is filtered on every keystroke, while reporting the term waits for the
                // timer.
                tripsFragment.mobileAdapter.filter(newText);

                // Cancelling the pending timer drops the older term. For example, if "a" is
                // followed by "ab" within 200 ms, only "ab" is reported, once 200 ms pass with no
                // further change.
                if (countDownTimer != null)
                    countDownTimer.cancel();

                // Debounce: report the search term only after typing pauses
                countDownTimer = new CountDownTimer(waitingTime, 2000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // A new map is built for each event and handed to x1.q and x1.x with the
                        // user id and user type keys before the screen fields and search term are
                        // added.
                        HashMap<String, String> params = new HashMap<>();
                        com.huawei.hms.locationSdk.x1.q(Parameter.user_id, params);
                        x1.x(Parameter.user_type, params);
                        // The outer dialog class is used so the screen fields carry the screen's
                        // class name.
                        params.put(Parameter.screen_id, TripBottomViewSelectMobile.this.getClass().getName());
                        // Both words are stripped from the full class name. Neither appears in
                        // this class's name, so screen_name ends up equal to screen_id.
                        params.put(Parameter.screen_name, TripBottomViewSelectMobile.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                        params.put(Parameter.screen_class, TripBottomViewSelectMobile.this.getClass().getName());
                        // newText is the query as it stood when this timer was created, not when
                        // it finishes.
                        params.put(Parameter.search_term, newText);
                        // The filled map goes to x1.p together with a new Analytics for this
                        // context and the search event name.
                        com.huawei.hms.locationSdk.x1.p(new Analytics(getContext()), Name.search, params);
                    }
                };
                countDownTimer.start();
                return true;
            }
        });
    }

    public TripBottomViewSelectMobile(Context context, int theme, TripsFragment tripsFragment) {
        super(context, theme);
        this.tripsFragment = tripsFragment;
    }

    public TripBottomViewSelectMobile(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        // While the group spinner frame is GONE, show returns silently without showing, logging or
        // throwing.
        if (tripsFragment.spinnerGroupFrame.getVisibility() == View.GONE)
            return;
        try {
            // Any exception while showing is logged by its message and followed by dismiss.
            super.show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            dismiss();
        }
    }
}
