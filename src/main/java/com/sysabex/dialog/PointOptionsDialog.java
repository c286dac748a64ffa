/*
 * Shows a dialog pinned to the bottom of the screen on a transparent background, with a directions
 * button and a cancel button. The constructor inflates the layout and looks up both buttons. init,
 * through handler, shows the dialog and only then attaches their click listeners. Directions
 * builds a new DirectionsDialog, keeps it in a static field reachable through the getter,
 * initializes it and shows it. Cancel dismisses and sets Config.focusPoint to true.
 */
package com.sysabex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

public class PointOptionsDialog extends Dialog {

    /**
     * Static, so it is shared by every PointOptionsDialog and holds only the DirectionsDialog made
     * by the latest directions click.
     */
    private static DirectionsDialog directionsDialog;
    private Button directions, cancelMapOptions;
    private View view;

    public PointOptionsDialog(Context context) {
        super(context, R.style.MyAlertDialogTheme);
        this.view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_point_options, null);
        setViewRef(view);
        setContentView(view);
    }

    public static DirectionsDialog getDirectionsDialog() {
        return directionsDialog;
    }

    public static void setDirectionsDialog(DirectionsDialog directionsDialog) {
        PointOptionsDialog.directionsDialog = directionsDialog;
    }

    private void setCancelListener() {
        cancelMapOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click callbacks already run on the UI thread, so runOnUiThread runs dismiss at
                // once, before focusPoint is set.
                MainActivity.Current.runOnUiThread(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                });
                Config.focusPoint = true;
            }
        });
    }

    private void setDirectionsListener() {
        directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new DirectionsDialog is made on every click, and init(true, false) is called
                // before show is posted.
                setDirectionsDialog(new DirectionsDialog(PointOptionsDialog.this.getContext()));
                PointOptionsDialog.getDirectionsDialog().init(true, false);
                MainActivity.Current.runOnUiThread(new Runnable() {
                    public void run() {
                        PointOptionsDialog.getDirectionsDialog().show();
                    }
                });
            }
        });
    }

    /**
     * The window background and gravity are set after show. The listeners are attached last, so
     * calling handler again replaces them rather than adding more.
     */
    public void handler() {
        show();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        setDirectionsListener();
        setCancelListener();
    }

    public void init() {
        handler();
    }

    public PointOptionsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // focusPoint becomes true when a dismiss listener is registered, not when the dialog is
        // dismissed.
        super.setOnDismissListener(listener);
        Config.focusPoint = true;
    }

    public void setViewRef(View view) {
        directions = view.findViewById(R.id.directionsButton);
        cancelMapOptions = view.findViewById(R.id.cancelMapOptions);
    }

    @Override
    public void show() {
        try {
            // Any exception from the platform show is logged by its message and followed by
            // dismiss. It is not rethrown, so handler goes on to configure the window.
            super.show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            dismiss();
        }
    }
}
