/*
 * Shows a bottom-anchored sheet for a map address with a directions button and a cancel button.
 * The one-argument constructor inflates the layout and finds both buttons; init() or handler()
 * then shows the sheet and wires their listeners. Directions builds a new DirectionsDialog marked
 * as an address target and keeps it in a static slot shared by every instance. Cancel sets
 * Config.focusAddress before dismissing, and DirectionsDialog's cancel later reads that flag to
 * pick which options sheet to reopen.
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

public class AddressOptionsDialog extends Dialog {

    private Button directions;
    /**
     * Static, so it holds the dialog made by the latest directions tap on any instance.
     */
    private static DirectionsDialog directionsDialog;
    private Button cancelMapOptions;
    private View view;

    public AddressOptionsDialog(Context context) {
        super(context, R.style.MyAlertDialogTheme);
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.dialog_address_options, null);
        setViewRef(view);
        setContentView(view);
    }

    /**
     * Inflates nothing and finds no buttons, while handler() needs the references that setViewRef
     * sets in the other constructor.
     */
    public AddressOptionsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static DirectionsDialog getDirectionsDialog() {
        return directionsDialog;
    }

    public static void setDirectionsDialog(DirectionsDialog directionsDialog) {
        AddressOptionsDialog.directionsDialog = directionsDialog;
    }

    private void setCancelListener() {
        cancelMapOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.focusAddress = true;
                MainActivity.Current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
    }

    private void setDirectionsListener() {
        directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressOptionsDialog.setDirectionsDialog(new DirectionsDialog(AddressOptionsDialog.this.getContext()));
                // The arguments false, true make the directions dialog take its target from
                // Config.activeAddress and, on its cancel, reopen the address options sheet; this
                // sheet itself is left showing.
                getDirectionsDialog().init(false, true);

                MainActivity.Current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getDirectionsDialog().show();
                    }
                });
            }
        });
    }

    public void handler() {
        // Shown before the window is adjusted and the listeners are attached; a failure inside
        // show() is logged and the dialog is dismissed.
        show();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        setDirectionsListener();
        setCancelListener();
    }

    public void init() {
        handler();
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // Runs when a listener is assigned, not when the dialog is actually dismissed.
        Config.focusAddress = true;
    }

    public void setViewRef(View v) {
        directions = v.findViewById(R.id.directionsButton);
        cancelMapOptions = v.findViewById(R.id.cancelMapOptions);
    }

    @Override
    public void show() {
        try {
            super.show();
        }
        catch (Exception ex) {
            FSLog.setLog(ex.getMessage());
            dismiss();
        }
    }
}
