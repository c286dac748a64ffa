/*
 * Shows a modal alert with an optional title, a message and one OK button, built from the bs_alert
 * layout. initView fills the inflated view, wires the button and the back key to dismiss, and
 * registers a dismiss listener that drops the cached view so the next initView inflates a fresh
 * one. The dialog is made non-cancelable, so only the OK button or the back key closes it.
 */
package com.sysabex.fragment.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysabex.R;
import com.sysabex.util.Config;

public class AlertView extends AlertDialog {

	private TextView txt_title;
	private TextView txt_message;
	private Button btn_ok;
	/**
	 * Inflated view, kept between initView calls until the dismiss listener sets it to null.
	 */
	private View dialogView;
	
	public AlertView(Context context) {
		super(context);
	}

	public AlertView(Context context, int theme) {
		super(context, theme);
	}

	public AlertView(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public static void resetDialogView(AlertView alertView){
		alertView.dialogView = null;
	}

	public void initView(String title, String message){

		// A second initView before dismissal reuses this view, so the lookups below find the same
		// widgets again.
		if(dialogView == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialogView = inflater.inflate(R.layout.bs_alert, null);
		}

		txt_title = dialogView.findViewById(R.id.txt_title);
		txt_message = dialogView.findViewById(R.id.txt_message);
		btn_ok = dialogView.findViewById(R.id.btn_ok);

		// A title that fails Config.isNotNull hides the title row with GONE, so it takes no space.
		if(Config.isNotNull(title)) {
			txt_title.setText(title);
			txt_title.setVisibility(View.VISIBLE);
		}else
			txt_title.setVisibility(View.GONE);

		txt_message.setText(message);		

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setCancelable(false);

		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Every key event returns true and is consumed; only back closes the dialog, after
				// cancel is switched back on.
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

				resetDialogView(AlertView.this);
			}
		});

		setView(dialogView);
	}


}
