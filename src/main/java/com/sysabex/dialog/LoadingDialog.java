/*
 * Full-screen, transparent dialog that shows a SwipeRefreshLayout spinner about halfway down the
 * screen as a loading indicator. The constructor inflates the layout and sizes the window to the
 * display, while init(state) stores the progress flag and configures the spinner; showing is left
 * to the caller through show().
 */
package com.sysabex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.sysabex.R;
import com.sysabex.util.FSLog;

public class LoadingDialog extends Dialog {
    private View view = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_loading,null);
    private AppBarLayout appBarLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    private Boolean inProgress;

    public LoadingDialog(Context context) {
        super(context);
        setViewRef(view);
        setContentView(view);
        // Sizing the window to the display's full pixel width and height lets the spinner's offset
        // be measured against the whole screen.
        this.getWindow().setLayout(this.getContext().getResources().getDisplayMetrics().widthPixels,
                this.getContext().getResources().getDisplayMetrics().heightPixels);
    }


    private void handler() {
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().setGravity(Gravity.CENTER);
        setSwipeRefresh();
    }

    private void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    private void setSwipeRefresh() {
        // Top margin that places the spinner near mid-screen: with a 1920 px display and a 48 px
        // loader_margin, 960 - 48 = 912 px.
        int safeSpace = this.getContext().getResources().getDisplayMetrics().heightPixels/2 -
                (int)this.getContext().getResources().getDimension(R.dimen.loader_margin);
        swipeRefreshLayout.setProgressViewOffset(true,0,0);
        setMargins(swipeRefreshLayout,0,safeSpace,0,0);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);

        // inProgress comes from init(state) and is unboxed here, so it must hold a non-null value
        // before this runs. The huge trigger distance keeps a user's pull from starting a swipe
        // refresh while the spinner shows.
        if(inProgress){
            swipeRefreshLayout.setDistanceToTriggerSync(999999);
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setEnabled(true);
        }else {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
        }
    }
    private void setViewRef(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLoading);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.loadingDialog);
    }

    public void init(Boolean state) {
        this.inProgress = state;
        this.handler();
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The spinner is stopped after the window closes, so a reused dialog stays idle until init
        // is called again.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
    }
}
