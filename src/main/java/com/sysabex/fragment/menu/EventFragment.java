/*
 * Lists events in a pull-to-refresh RecyclerView under today's date. onViewCreated binds the
 * views, builds the adapter and list, then starts an EventTask through getRunner().executeAsync.
 * The task's callback stores the result in Config.events, pushes it to the adapter and calls
 * handler(). The isRefresh flag keeps a refresh from starting while a load is running. Tapping a
 * row copies that event to Config.selectedEvent and opens the HMS or Google detail fragment,
 * chosen by ServiceUtil.isHMS.
 */
package com.sysabex.fragment.menu;



import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.EventAdapter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.Event;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.EventTask;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.ItemClickSupport;
import com.sysabex.util.ServiceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import refresh.RefreshListener;

public class EventFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EventAdapter eventAdapter;
    private Boolean isRefresh = false;
    private TextView date;

    /**
     * isRefresh and the spinner are set before the request, so repeated pulls are ignored. The
     * callback clears both before the null check, so a failed load still stops the spinner and
     * leaves Config.events unchanged.
     */
    private void EventTask() {
        isRefresh = true; swipeRefreshLayout.setRefreshing(true);

        getRunner().executeAsync(new EventTask(getContext(),
                new AsyncResponse() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void processFinish(Object output) {

                        setIsRefresh(EventFragment.this, false);
                        getSwipeRefreshLayout(EventFragment.this).setRefreshing(false);

                        if (output == null) return;
                        Config.events = (List<Event>) output;
                        getEventAdapter(EventFragment.this).UpdateData(Config.events);
                        handler();
                    }
                }
        ));
    }

    public static EventFragment newInstance() {
        Bundle args = new Bundle();
        EventFragment fragment = new EventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public EventFragment() { layoutId = R.layout.fragment_events; }

    private void setRecyclerView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(eventAdapter);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView,int position,View v) {
                // position indexes Config.events, the list last handed to the adapter, so the two
                // must stay in step.
                Config.selectedEvent = Config.events.get(position);
                MainActivity.Current.changeFragment(ServiceUtil.isHMS(getContext())?EventDetailHMSFragment.newInstance():
                        EventDetailFragment.newInstance(),"EventDetail","EventDetailFragment",null);
            }
        });
        // Shows events cached from an earlier load while the new request is running.
        if(Config.events != null)
            eventAdapter.UpdateData(Config.events);
    }

    private void setSwipeRefreshLayoutListener() {
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener() {
            // Ignored while a load is running; otherwise the flag is set and a new load starts.
            @Override
            public void onRefresh() {if (getIsRefresh(EventFragment.this)) return; setIsRefresh(EventFragment.this, true); EventTask();}
        });
    }

    private void setEventDate(){
        date.setText(dayStr());
    }

    @SuppressLint("SimpleDateFormat")
    public String dayStr(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String dateStr = "";
        try{
            Date date = new Date();
            dateStr = sdf.format(date);
        }catch(Exception e){
            FSLog.setLog(e.getMessage());
        }
        String [] t = dateStr.split("-");
        return String.join("", t[0]," ", Config.monthString(t[1],getActivity())," ",t[2]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recyclerView = null;
        swipeRefreshLayout = null;
        eventAdapter = null;
        isRefresh = false;
        date = null;
    }

    /**
     * setViewRef must run before EventTask, which uses swipeRefreshLayout and the adapter that
     * setViewRef creates.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setViewRef(view);
        EventTask();
    }

    /**
     * The adapter is created before setRecyclerView attaches it, and setEventDate needs date to be
     * found first.
     */
    @Override
    public void setViewRef(View view) {
        recyclerView = view.findViewById(R.id.recycler_events);
        swipeRefreshLayout = view.findViewById(R.id.swiperefreshEvents);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        date = view.findViewById(R.id.dateEvents);
        eventAdapter = new EventAdapter(getContext());
        setEventDate();
        setRecyclerView();
        setSwipeRefreshLayoutListener();
    }

    /**
     * Static accessors let the anonymous callbacks read and write this instance's fields.
     */
    public static EventAdapter getEventAdapter(EventFragment fragment) {return fragment.eventAdapter;}

    public static Boolean getIsRefresh(EventFragment fragment) { return fragment.isRefresh; }

    public static SwipeRefreshLayout getSwipeRefreshLayout(EventFragment fragment) { return fragment.swipeRefreshLayout; }

    public static void setIsRefresh(EventFragment fragment, Boolean isRefresh) {fragment.isRefresh = isRefresh; }
}
