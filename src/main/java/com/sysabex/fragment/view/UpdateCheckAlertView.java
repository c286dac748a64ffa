/*
 * Shows a non-cancelable prompt with an optional title, a message, a cancel button that closes it
 * and an OK button that opens a given URL through an ACTION_VIEW intent. initView inflates
 * bs_alert_update_check once, fills and wires it, and clears the cached view on dismiss so the
 * next call inflates anew. Apart from the cancel button, the back key is the only way to close it.
 */
package com.sysabex.fragment.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysabex.R;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

public class UpdateCheckAlertView extends AlertDialog {

	private TextView txt_title;
	private TextView txt_message;
	private Button btn_ok;
	private Button btn_cancel;
	private View dialogView;
	
	public UpdateCheckAlertView(Context context) {
		super(context);
	}

	public UpdateCheckAlertView(Context context, int theme) {
		super(context, theme);
	}

	public UpdateCheckAlertView(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public static void resetDialogView(UpdateCheckAlertView alertView){
		alertView.dialogView = null;
	}

	/**
	 * url is captured by the OK listener and parsed only when that button is tapped.
	 */
	public void initView(String title, String message, final String url){

		if(dialogView == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialogView = inflater.inflate(R.layout.bs_alert_update_check, null);
		}

		txt_title = dialogView.findViewById(R.id.txt_title);
		txt_message = dialogView.findViewById(R.id.txt_message);
		btn_ok = dialogView.findViewById(R.id.btn_ok);
		btn_cancel = dialogView.findViewById(R.id.btn_cancel);

		if(Config.isNotNull(title)) {
			txt_title.setText(title);
			txt_title.setVisibility(View.VISIBLE);
		}else
			txt_title.setVisibility(View.GONE);

		txt_message.setText(message);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// If parsing or starting the activity throws, the exception message is logged and
				// the dialog stays open; a successful start does not dismiss it either.
				try {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getContext().startActivity(viewIntent);
				}catch (Exception e){
					FSLog.setLog (e.getMessage());
				}
			}
		});

		setCancelable(false);

		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Other keys are swallowed by returning true; back enables cancel and then
				// dismisses.
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
					setCancelable(true);
					dismiss();
				}
				
				return true;
			}
		});

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

				resetDialogView(UpdateCheckAlertView.this);
			}
		});
		
		setView(dialogView);
	}


}
