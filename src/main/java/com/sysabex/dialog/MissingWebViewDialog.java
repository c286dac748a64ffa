/*
 * Full-screen, transparent dialog offering retry or cancel. Retry only closes the dialog, while
 * cancel closes it and also finishes the host Activity when the context passed to the constructor
 * is one. init() wires the buttons, and showing is left to the caller.
 */
package com.sysabex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysabex.R;

public class MissingWebViewDialog extends Dialog {
    private View view = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_missing_web_view,null);
    private TextView retry,cancel, message;
    /**
     * Kept from the constructor so that cancel can finish the host Activity.
     */
    private Context mContext = null;

    public MissingWebViewDialog(Context context) {
        super(context);
        setViewRef(view);
        setContentView(view);
        mContext = context;
        this.getWindow().setLayout(this.getContext().getResources().getDisplayMetrics().widthPixels,
                this.getContext().getResources().getDisplayMetrics().heightPixels);
    }

    private void setButtonListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MissingWebViewDialog.this.dismiss();
                Activity activity = null;
                // A non-Activity context, such as an application context, makes cancel behave like
                // retry and only dismiss the dialog.
                if(getHostContext(MissingWebViewDialog.this) instanceof Activity){
                    activity = (Activity) getHostContext(MissingWebViewDialog.this);
                    activity.finish();
                }

            }
        });

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MissingWebViewDialog.this.dismiss();
            }
        });
    }

    private void setViewRef(View view) {
        message = (TextView) view.findViewById(R.id.messageText);
        cancel = (TextView) view.findViewById(R.id.cancelExit);
        retry = (TextView) view.findViewById(R.id.retry);
    }

    /**
     * Must be called before the buttons respond, because the listeners are attached only here.
     */
    public void init(){
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().setGravity(Gravity.CENTER);
        setButtonListener();
    }

    /**
     * Reads mContext from the given dialog; both callers pass this dialog itself.
     */
    private Context getHostContext(MissingWebViewDialog missingWebViewDialog) {

        return missingWebViewDialog.mContext;
    }
}
