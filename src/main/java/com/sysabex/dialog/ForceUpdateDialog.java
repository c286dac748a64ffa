/*
 * Shows a full-screen notice with a given text and an update button that opens this app's store
 * page. The constructor inflates the layout, finds both views and sizes the window.
 * init(errorDesc) stores the text and runs handler(), which fills in the text, sets up the window,
 * wires the button and shows the dialog. The button tries a market link first, and when no app
 * handles it, opens a web store page chosen by whether HMS is in use.
 */
package com.sysabex.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysabex.R;
import com.sysabex.util.FSLog;
import com.sysabex.util.ServiceUtil;

public class ForceUpdateDialog extends Dialog {

    private View view;
    private TextView txtErrorDesc;
    private TextView btnUpdate;
    private String errorDesc;

    /**
     * Field initializers run right after super(context), so getContext() already returns the
     * context here; the value is the running app's own package name.
     */
    final String appPackageName = getContext().getPackageName();

    public ForceUpdateDialog(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.dialog_force_update, null);
        setViewRef(view);
        setContentView(view);
        // Sized to the display's full pixel width and height before it is ever shown.
        getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels);
    }

    private void handler() {
        // A null text leaves the view empty.
        txtErrorDesc.setText(errorDesc);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        setButtonListener();
        show();
    }

    private void setButtonListener() {
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    // Reached only when the market link has no handler; on HMS devices the HMS app
                    // page opens, and on others the Play web page opens.
                    if (!ServiceUtil.isHMS(ForceUpdateDialog.this.getContext()))
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    else
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://appsonhms.com/app/" + appPackageName)));
                }
            }
        });
    }

    private void setViewRef(View v) {
        txtErrorDesc = v.findViewById(R.id.txt_errorDesc);
        btnUpdate = v.findViewById(R.id.btn_update);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void init(String errorDesc) {
        this.errorDesc = errorDesc;
        handler();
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
