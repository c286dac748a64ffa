/*
 * Builds a full-screen dialog around the splash layout, sized in the constructor to the display's
 * pixel width and height, while init centers the window. show catches any exception thrown while
 * showing, logs its message and dismisses instead of crashing the caller.
 */
package com.sysabex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.sysabex.R;
import com.sysabex.util.FSLog;

public class SplashDialog extends Dialog {

    private View view;

    public void init() {
        getWindow().setGravity(Gravity.CENTER);
    }

    public SplashDialog(Context context) {
        super(context);
        this.view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_splash, null);
        setViewRef(view);
        setContentView(view);
        getWindow().setLayout(
                getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels);
    }

    private void setViewRef(View view) {

    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            dismiss();
        }
    }
}
