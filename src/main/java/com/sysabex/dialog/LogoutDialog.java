/*
 * Confirmation dialog for leaving: init(msg) inflates the layout, optionally replaces the message
 * text and wires the buttons. The caller reads the result from the public isExit flag after the
 * dialog is dismissed.
 */
package com.sysabex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sysabex.R;
import com.sysabex.util.Config;

public class LogoutDialog extends AlertDialog {
    private View view;
    private TextView exit, cancel, message;
    /**
     * Becomes true only when the exit button is tapped; any other way of closing leaves it false.
     */
    public Boolean isExit = false;

    public LogoutDialog(@NonNull Context context) {
        super(context);
    }

    public LogoutDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public LogoutDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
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
                // Set before dismiss() so that a dismiss listener already sees the choice.
                isExit = true;
                dismiss();
            }
        });
    }

    private void setViewRef(View view) {
        message = (TextView) view.findViewById(R.id.messageText);
        cancel = (TextView) view.findViewById(R.id.cancelExit);
        exit = (TextView) view.findViewById(R.id.exitExit);
    }

    /**
     * Inflates a new view on each call and must run before show(), because AlertDialog.setView
     * only takes effect on a dialog that has not yet been shown.
     */
    public void init(String msg){
        LayoutInflater inflater = (LayoutInflater) LogoutDialog.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_logout,null);

        setViewRef(view);

        // When msg fails Config.isNotNull, the layout's own text stays.
        if(Config.isNotNull(msg)){
            message.setText(msg);
        }


        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().setGravity(Gravity.CENTER);
        setButtonListener();

        this.setView(view);
    }
}
