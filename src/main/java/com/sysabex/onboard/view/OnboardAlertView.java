/*
 * Shows a non-cancelable alert with an HTML-formatted onboarding message and a single OK button.
 * initView must run before show, because it inflates the layout, wires the button and key
 * handling, and only then hands the view to setView. The inflated view is kept in dialogView
 * across calls and dropped on dismiss, so each showing after a dismiss gets a freshly inflated
 * layout.
 */
package com.sysabex.onboard.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysabex.R;
import com.sysabex.fragment.map.HtmlStreamUtils;

public class OnboardAlertView extends AlertDialog {

    private View dialogView;
    private TextView  txt_message;
    private Button btn_ok;

    public OnboardAlertView(Context context) {
        super(context);
    }


    public OnboardAlertView(Context context, int theme) {
        super(context, theme);
    }

    public OnboardAlertView(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Static so the dismiss listener can reset the cached view; after this, the next initView
     * inflates the layout again.
     */
    public static void clearDialogView(OnboardAlertView dialog) {
        dialog.dialogView = null;
    }

    public void initView() {

        // Reuses the existing view if initView is called again before a dismiss.
        if (dialogView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogView = inflater.inflate(R.layout.bs_onboard_alert, null);

        }

        txt_message = dialogView.findViewById(R.id.txt_message);
        btn_ok = dialogView.findViewById(R.id.btn_ok);

        // From API 24 the message goes through HtmlStreamUtils.fromHtml; older versions fall back
        // to the single-argument Html.fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txt_message.setText(HtmlStreamUtils.fromHtml(getContext().getResources().getString(R.string.onboard_alert_message)));
        } else {
            txt_message.setText(Html.fromHtml(getContext().getResources().getString(R.string.onboard_alert_message)));
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Blocks cancelling by an outside touch or by back; the key listener below takes over back
        // handling.
        setCancelable(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Returning true for every key swallows all key events, and back is the only key
                // that dismisses.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    setCancelable(true);
                    dismiss();
                    return true;
                } else {
                    return true;
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                clearDialogView(OnboardAlertView.this);
            }
        });

        setView(dialogView);
    }

}
