/*
 * Shows the shared group list in a RecyclerView and lets the user pick one group, which the OK
 * button stores in Config. The Config field it writes depends on which bottom navigation tab is
 * selected when OK is pressed. The constructor records each new instance in a static field and
 * takes its list from Config.groupList. setViewRef finds the views and attaches the adapter, and
 * handler then posts one message to the main looper that hides OK and wires the back and OK
 * buttons to the views setViewRef found.
 */
package com.sysabex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.GroupAdapter;
import com.sysabex.model.Group;
import com.sysabex.util.Config;

import java.util.List;

public class SelectGroupFragment extends BaseFragment{
    /**
     * Each constructor call overwrites this, so it always points at the most recently built
     * fragment.
     */
    public static SelectGroupFragment selectGroupFragment = null;
    public List<Group> groupList;
    public TextView selectedGroup;
    public TextView okButton;
    private ImageButton backButton;
    /**
     * Index into groupList that the OK listener reads; a value outside 0 to size minus 1 makes
     * groupList.get throw IndexOutOfBoundsException.
     */
    public int selectedGroupId;
    /**
     * One slot per group, sized from Config.groupList each time setViewRef runs, so its length
     * matches the list as it was when the view was built.
     */
    public int[]checkList;
    private String groupTag;
    private Group group;
    RecyclerView recyclerView;

    // Reuses the last created instance if there is one
    public static SelectGroupFragment newInstance(){
        Bundle args = new Bundle();
        SelectGroupFragment fragment = new SelectGroupFragment();
        fragment.setArguments(args);
        // The constructor has just stored the new fragment in selectGroupFragment, so the check
        // finds it non-null and returns that same new object.
        return selectGroupFragment == null ? fragment : selectGroupFragment;
    }

    public SelectGroupFragment(){
        // Shares the list object with Config.groupList at construction time; a later reassignment
        // of the Config field is not seen here.
        groupList = Config.groupList;
        this.layoutId = R.layout.fragment_select_group;
        selectGroupFragment = this;
    }

    private void setBackButtonListener(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
    }

    private void setOkButtonListener(){
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popBackStack only queues the pop, so the Config write below still happens inside
                // this same click.
                getFragmentManager().popBackStack();

                // Trips writes selectedGroupTrip, Performance writes selectedGroupPerformance, and
                // any other tab falls through to activeGroup.
                if (MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_trips)
                    Config.selectedGroupTrip = groupList.get(selectedGroupId);
                else if (MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_performance)
                    Config.selectedGroupPerformance = groupList.get(selectedGroupId);
                else
                    Config.activeGroup = groupList.get(selectedGroupId);
            }
        });
    }

    @Override
    public void handler(){
        this.handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg){
                showOk(false);
                bindBackButtonListener(SelectGroupFragment.this);
                bindOkButtonListener(SelectGroupFragment.this);
            }
        };
        // The message content is ignored; sending it only makes the setup above run on the main
        // looper.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void setViewRef(View view){
        okButton = view.findViewById(R.id.okGroup);
        checkList = new int[Config.groupList.size()];
        backButton = (ImageButton)view.findViewById(R.id.backButtonGroupSelect);
        recyclerView = view.findViewById(R.id.recyclerGroups);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // Uses the same tab split as the OK listener, so every tab other than Performance or Trips
        // maps to activeGroup.
        if(MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_performance){
            groupTag = "SelectGroupPerformance";
            group = Config.selectedGroupPerformance;
        }
        else if(MainActivity.Current.bottomNavigationView.getSelectedItemId() == R.id.action_trips){
            groupTag = "SelectGroupTrips";
            group = Config.selectedGroupTrip;
        }
        else{
            groupTag = "SelectGroup";
            group = Config.activeGroup;
        }
        RecyclerView.Adapter mAdapter = new GroupAdapter(this, groupList);
        recyclerView.setAdapter(mAdapter);
    }

    public void showOk(boolean show){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE rather than INVISIBLE, so the hidden button takes no layout space.
                if(show)
                    okButton.setVisibility(View.VISIBLE);
                else
                    okButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Static wrapper that lets outside code reach the private listener setter; handler uses it for
     * this instance.
     */
    public static void bindOkButtonListener(SelectGroupFragment selectGroupFragment){
        selectGroupFragment.setOkButtonListener();
    }

    public static void bindBackButtonListener(SelectGroupFragment selectGroupFragment){
        selectGroupFragment.setBackButtonListener();
    }
}
