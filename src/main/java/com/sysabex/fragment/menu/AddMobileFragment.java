/*
 * Collects an alias and an IMEI, checks that neither is blank, and sends them through
 * AddMobileTask. The IMEI and alias text watchers keep imeiString and aliasString current, and the
 * OK click reads both. On a success status it starts MapIconsTask and shows the result toast only
 * once that refresh finishes. Other statuses show the server's description or a default message.
 * handler() uses the views bound in setViewRef, so setViewRef must run first.
 */
package com.sysabex.fragment.menu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sysabex.R;
import com.sysabex.db.AddMobile;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.task.AddMobileTask;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.MapIconsTask;
import com.sysabex.util.Config;

public class AddMobileFragment extends BaseFragment {

	private TextView okNewMobile;
	private EditText imei;
	private EditText alias;


	/**
	 * Both fields start empty, so an OK click before any typing fails the blank check and marks
	 * both fields red.
	 */
	private String imeiString = "";
	private String aliasString = "";
	private ConstraintLayout imeiConstraint;

	/**
	 * Holds the status and description of the last server reply. error_desc is read again later,
	 * inside the MapIconsTask callback.
	 */
	private int statusCode;
	private String error_desc;

	public AddMobileFragment() {
		layoutId = R.layout.fragment_add_mobile;
	}

	public static AddMobileFragment newInstance() {
		Bundle args = new Bundle();

		AddMobileFragment fragment = new AddMobileFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void handler() {
		setOkListener();
		setAliasTextListener();
		setImeiTextListener();
	}

	private void setAliasTextListener() {
		alias.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The normal border comes back only for non-blank text. Typing "  " keeps the red
				// border set by a failed OK click, and clearing the field does not turn it red
				// again.
				aliasString = s.toString();
				if (!aliasString.trim().equals("")) {
					alias.setBackground(getContext().getResources().getDrawable(R.drawable.border));
				}
			}
		});
	}

	private void setImeiTextListener() {
		imei.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				imeiString = String.valueOf(s);
				if (!imeiString.trim().equals("")) {
					// The IMEI border is drawn on the surrounding constraint layout, not on the
					// EditText, matching what the OK handler marks red.
					imeiConstraint.setBackground(getContext().getResources().getDrawable(R.drawable.border));
				}
			}
		});
	}

	private void setOkListener() {
		okNewMobile.setOnClickListener(view -> {
			// Only the trimmed values are tested; the untrimmed strings are what AddMobileTask
			// receives.
			if (!aliasString.trim().equals("") && !imeiString.trim().equals("")) {
				Config.progressDialogMessage(getContext(), "...");
				getRunner().executeAsync(new AddMobileTask(getContext(), imeiString, aliasString, new AsyncResponse() {
					@Override
					public void processFinish(Object output) {
						// The progress dialog is dismissed before the null check, so a null result
						// still closes it but shows no toast.
						Config.progressDialogMessage(null, null);
						if(output == null) return;

						AddMobile addMobile = (AddMobile) output;
						statusCode = addMobile.getStatusCode();
						error_desc = addMobile.getErrorDesc();
						// A status of 1 is success, 0 falls back to the not-found text, and -1
						// falls back to the adding-error text. Any other status shows a toast only
						// when the server sent a description.
						if (statusCode == 1) {
							// The flag stays true while MapIconsTask runs and is reset in its
							// callback. The success toast is therefore delayed until the icon
							// refresh returns.
							Config.newMobileAdded = true;
							getRunner().executeAsync(new MapIconsTask(getContext(), new AsyncResponse() {
								@Override
								public void processFinish(Object output) {
									// A non-empty server description replaces the default success
									// text here too.
									Toast.makeText(getContext(),Config.isNotNull(error_desc) ? error_desc : getString(R.string.mobile_added),
													Toast.LENGTH_SHORT).show();
									Config.newMobileAdded = false;
								}
							}));
						} else if (statusCode == 0) {
							Toast.makeText(getContext(),Config.isNotNull(error_desc) ? error_desc : getString(R.string.mobile_not_found),
											Toast.LENGTH_SHORT).show();
						} else if (statusCode == -1) {
							Toast.makeText(getContext(),Config.isNotNull(error_desc) ? error_desc : getString(R.string.mobile_adding_error),
											Toast.LENGTH_SHORT).show();
						} else {
							if(Config.isNotNull(error_desc)){
								Toast.makeText(getContext(),Config.isNotNull(error_desc) ? error_desc : getString(R.string.mobile_not_found),
												Toast.LENGTH_SHORT).show();
							}
						}

					}
				}));
			} else {
				if (aliasString.trim().equals("")) {
					alias.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
				}
				if (imeiString.trim().equals("")) {
					imeiConstraint.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
				}

			}

		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		okNewMobile = null;
		imei = null;
		alias = null;
		imeiString = null;
		aliasString = null;
		imeiConstraint = null;
	}

	@Override
	public void setViewRef(View v) {
		okNewMobile = v.findViewById(R.id.okNewMobile);
		alias = v.findViewById(R.id.aliasEditText);
		imei = v.findViewById(R.id.imeiEditText);
		imeiConstraint = v.findViewById(R.id.imeiConstraint);
	}

}
