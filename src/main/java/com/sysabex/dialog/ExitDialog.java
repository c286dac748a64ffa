/*
 * Asks the user to confirm leaving the app in a centered AlertDialog. The constructors set no
 * content. init() inflates dialog_exit, finds the cancel and exit views, sets up the window and
 * listeners and hands the view to setView, so it must run before show(). Cancel only dismisses.
 * Exit dismisses, finishes the main activity when one is registered and ends the process.
 */
package com.sysabex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.util.FSLog;

public class ExitDialog extends AlertDialog {

    private View view;
    private TextView exit;
    private TextView cancel;

    public ExitDialog(Context context) {
        super(context);
    }

    public ExitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ExitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void setButtonListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The main screen, when there is one, is finished and then the process is ended at
                // once with status 0; code after this line never runs.
                if (MainActivity.Current != null) MainActivity.Current.finish();
                System.exit(0);
            }
        });
    }

    private void setViewRef(View v) {
        cancel = v.findViewById(R.id.cancelExit);
        exit = v.findViewById(R.id.exitExit);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.dialog_exit, null);
        setViewRef(view);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        setButtonListener();
        // The listeners are attached before the view is handed over, so the view is already wired
        // when the dialog builds its content.
        setView(view);
    }

    @Override
    public void show() {
        // Any exception from showing is logged and the dialog is dismissed instead of passing the
        // error to the caller.
        try {
            super.show();
        }
        catch (Exception ex) {
            FSLog.setLog(ex.getMessage());
            dismiss();
        }
    }
}
