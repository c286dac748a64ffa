/*
 * Lets the user pick a mobile, either from the group chosen for the current tab or from every
 * mobile when no group is set, and search the list. The Performance or Trips screen then receives
 * the choice through Config. setViewRef finds the views and then runs setGroup, setRecyclerView
 * and setSearchView in that order, because the adapter depends on the group and the search
 * listeners depend on the adapter. handler posts one main-looper message that hides OK, binds the
 * back, OK and change-group buttons, and shows the group name. Search text filters the adapter at
 * once and is reported to analytics only after typing pauses.
 */
package com.sysabex.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.MobileAliasAdapter;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.fragment.performance.PerformanceSelectedFragment;
import com.sysabex.model.Group;
import com.sysabex.model.Mobile;
import com.sysabex.util.Config;

import java.util.HashMap;
import java.util.List;

public class SelectMobileFragment extends BaseFragment {
    /**
     * Each constructor call overwrites this, so it always points at the most recently built
     * fragment.
     */
    public static SelectMobileFragment selectMobileFragment = null;
    public TextView selectedPlate = null;
    public Mobile selectedMobile = null;
    /**
     * Only ever set to true here, when OK is pressed and before the back stack pops.
     */
    public boolean okClicked = false;
    private TextView selectGroup;
    private TextView change;
    private Group group;
    private ImageButton backButton;
    private CountDownTimer countDownTimer;

    public TextView okButton;
    MobileAliasAdapter mAdapter = null;
    /**
     * Debounce delay in milliseconds between the last search keystroke and the analytics event.
     */
    private int waitingTime = 200;
    RecyclerView recyclerView;
    private String fragment;
    private String groupTag;
    private String mobileTag;
    private SearchView searchView;

    // Reuses the last created instance if there is one
    public static SelectMobileFragment newInstance() {
        Bundle args = new Bundle();
        SelectMobileFragment fragment = new SelectMobileFragment();
        fragment.setArguments(args);
        // The constructor has just stored the new fragment in selectMobileFragment, so this always
        // returns the new object.
        return selectMobileFragment == null ? fragment : selectMobileFragment;
    }

    public SelectMobileFragment() {
        this.layoutId = R.layout.fragment_select_mobile;
        selectMobileFragment = this;
        this.setHasOptionsMenu(true);
    }

    private void setBackButtonListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
    }

    private void setChangeGroupListener() {
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // groupTag is set by setRecyclerView; on a tab other than Performance or Trips it
                // keeps its earlier value, which is null in a fresh instance.
                MainActivity.Current.changeFragment(SelectGroupFragment.newInstance(), groupTag, "SelectGroupFragment", null);
            }
        });
    }

    private void setGroup() {
        // Same three-way tab split as SelectGroupFragment, so it reads the group that fragment's
        // OK button writes for the current tab.
        if (MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_performance)
            group = Config.selectedGroupPerformance;
        else if (MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_trips)
            group = Config.selectedGroupTrip;
        else
            group = Config.activeGroup;
    }

    private void setOkButtonListener() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okClicked = true;
                // With no tag, nothing is written to Config, but the back stack still pops.
                if(getTag() != null) {
                    // Any tag containing Performance clears the cached drivePerformance and stores
                    // the performance mobile; every other tag stores the trip mobile, even while
                    // selectedMobile is still null.
                    if (getTag().contains("Performance")) {
                        PerformanceSelectedFragment.drivePerformance = null;
                        Config.selectedMobilePerformance = selectedMobile;
                    } else
                        Config.selectedMobileTrip = selectedMobile;
                }
                getFragmentManager().popBackStack();
            }
        });
    }

    private void setRecyclerView() {
        recyclerView.setHasFixedSize(true);

        getContext();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // Only these two tabs set the tags; on any other tab, mobileTag, groupTag and fragment
        // keep their previous values.
        if (MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_performance) {
            mobileTag = "SelectMobilePerformance";
            groupTag = "SelectGroupPerformance";
            fragment = "Performance";
        } else if (MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_trips) {
            mobileTag = "SelectMobileTrips";
            groupTag = "SelectGroupTrips";
            fragment = "Trips";
        }

        // With no group for this tab, the list falls back to every mobile in Config.mobileList.
        if (group != null) {
            List<Mobile> mobileList = group.getMobiles();
            mAdapter = new MobileAliasAdapter(this, mobileList);
        }
        else{
            List<Mobile> mobileList = Config.mobileList;
            mAdapter = new MobileAliasAdapter(this, mobileList);
        }
        recyclerView.setAdapter(mAdapter);
    }

    private void setSearchView() {
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting filters the list but sends no analytics event; only text changes
                // start the timer.
                mAdapter.filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering happens on every change, while the analytics event below waits for
                // typing to pause.
                mAdapter.filter(newText);

                // Cancelling the previous timer is the debounce: typing a and then b within 200 ms
                // cancels the timer for a, so only ab is reported.
                if (countDownTimer != null)
                    countDownTimer.cancel();
                // The 2000 ms tick interval is longer than the 200 ms total, so onTick does
                // nothing useful and onFinish fires once after 200 ms.
                countDownTimer = new CountDownTimer(waitingTime, 2000) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        HashMap loParams = new HashMap<>();
                        x1.q(Parameter.user_id, loParams);
                        x1.x(Parameter.user_type, loParams);
                        // Inside the anonymous timer, this is the timer itself, so the screen
                        // fields come from the enclosing fragment's class name.
                        loParams.put(Parameter.screen_id, SelectMobileFragment.this.getClass().getName());
                        // Only the capitalised words are removed, so
                        // com.sysabex.fragment.SelectMobileFragment becomes
                        // com.sysabex.fragment.SelectMobile.
                        loParams.put(Parameter.screen_name, SelectMobileFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                        loParams.put(Parameter.screen_class, SelectMobileFragment.this.getClass().getName());
                        // newText is the value captured when this timer was created, that is, the
                        // text as it stood at the last change.
                        loParams.put(Parameter.search_term, newText);
                        x1.p(new Analytics(getContext()), Name.search, loParams);
                    }

                };
                countDownTimer.start();
                return true;
            }
        });
    }

    @Override
    public void handler() {
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // OK starts hidden every time the screen is set up.
                showOk(false);
                bindBackButtonListener(SelectMobileFragment.this);
                bindOkButtonListener(SelectMobileFragment.this);
                bindChangeGroupListener(SelectMobileFragment.this);
                // Shows the chosen group's value, or the selectGroup string resource when this tab
                // has no group.
                if (group != null)
                    selectGroup.setText(group.getGroupValue());
                else
                    selectGroup.setText(getString(R.string.selectGroup));
            }
        };
        // The message content is ignored; sending it only runs the setup above on the main looper.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void setViewRef(View view) {
        okButton = view.findViewById(R.id.okButton);
        selectGroup = view.findViewById(R.id.selectGroup);
        change = view.findViewById(R.id.selectGroup2);
        backButton = (ImageButton) view.findViewById(R.id.backButtonMobileSelect);
        recyclerView = view.findViewById(R.id.recyclerCars);
        searchView = view.findViewById(R.id.selectMobileSearch);

        // Order matters: setRecyclerView reads group, and setSearchView's listeners filter the
        // mAdapter built by setRecyclerView.
        setGroup();
        setRecyclerView();
        setSearchView();
    }

    public void showOk(boolean show) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE rather than INVISIBLE, so the hidden button takes no layout space.
                if (show)
                    okButton.setVisibility(View.VISIBLE);
                else
                    okButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Static wrappers that let outside code reach the private listener setters; handler uses them
     * for this instance.
     */
    public static void bindOkButtonListener(SelectMobileFragment selectMobileFragment) {
        selectMobileFragment.setOkButtonListener();
    }

    public static void bindBackButtonListener(SelectMobileFragment selectMobileFragment) {
        selectMobileFragment.setBackButtonListener();
    }

    public static void bindChangeGroupListener(SelectMobileFragment selectMobileFragment) {
        selectMobileFragment.setChangeGroupListener();
    }

    /**
     * Static accessors that read or replace private fields of a given instance, including the
     * pending search timer.
     */
    public static CountDownTimer getCountDownTimer(SelectMobileFragment selectMobileFragment) {
        return selectMobileFragment.countDownTimer;
    }

    public static Group getGroup(SelectMobileFragment selectMobileFragment) {
        return selectMobileFragment.group;
    }

    public static String getGroupTag(SelectMobileFragment selectMobileFragment) {
        return selectMobileFragment.groupTag;
    }

    public static SearchView getSearchView(SelectMobileFragment selectMobileFragment) {
        return selectMobileFragment.searchView;
    }

    public static TextView getSelectGroup(SelectMobileFragment selectMobileFragment) {
        return selectMobileFragment.selectGroup;
    }

    public static int getWaitingTime(SelectMobileFragment selectMobileFragment) {
        return selectMobileFragment.waitingTime;
    }

    public static void setCountDownTimer(SelectMobileFragment selectMobileFragment, CountDownTimer countDownTimer) {
        selectMobileFragment.countDownTimer = countDownTimer;
    }
}
