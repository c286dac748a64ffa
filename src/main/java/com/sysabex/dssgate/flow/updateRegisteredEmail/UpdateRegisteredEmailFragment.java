/*
 * Lets the user edit their registered email and submit it. The field is prefilled from the
 * "bundle.key.item" argument. A tap on the button checks the input and, if it passes, builds a
 * request DTO and hands it to the presenter attached through setPresenter. The presenter answers
 * through showUpdateResult, which opens an info dialog whose button closes the activity, or
 * through showError. onDestroy releases the presenter so a pending call is cancelled.
 */
package com.sysabex.dssgate.flow.updateRegisteredEmail;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.sysabex.dssgate.BaseFragment2;
import com.sysabex.dssgate.R;
import com.sysabex.dssgate.client.dto.request.UpdateRegisteredEmailRequestDto;
import com.sysabex.dssgate.client.dto.response.UpdateRegisteredEmailResponseDto;
import com.sysabex.dssgate.util.EmailValidator;
import com.sysabex.dssgate.util.ThemeStyler;
import com.sysabex.dssgate.view.DGButton;
import com.sysabex.dssgate.view.DGEditText;
import com.sysabex.dssgate.view.DGTextView;

public class UpdateRegisteredEmailFragment extends BaseFragment2 implements UpdateRegisteredEmailContract.View {

	private UpdateRegisteredEmailContract.Presenter presenter;

	/**
	 * Holds the email passed in at creation; validateEmail accepts the field without a format
	 * check when it still equals this value.
	 */
	String originalEmail;

	/**
	 * Kept in a field so the dialog's own click listener can dismiss it; it is assigned once
	 * showInfoDialog returns.
	 */
	private Dialog dialog;

	private DGTextView titleView;
	private DGTextView descriptionView;
	private TextInputLayout emailWrapper;
	private DGEditText emailField;
	private DGButton submitButton;

	/** Layout resource to inflate. */
	@Override
	public int getLayoutResource() {
		return R.layout.dg_fragment_updateregisteredemail;
	}

	@Override
	public void bindViews(View root) {
		titleView = root.findViewById(R.id.textViewTitle);
		descriptionView = root.findViewById(R.id.textViewDescription);
		emailWrapper = root.findViewById(R.id.textInputLayoutEmailWrapper);
		emailField = root.findViewById(R.id.editTextEmail);
		submitButton = root.findViewById(R.id.buttonBottom);

		titleView.setText(getLocalizedString("resendmailpage.title"));
		descriptionView.setText(getLocalizedString("resendmailpage.description"));
		emailWrapper.setHint(getLocalizedString("subtitle.email"));
		submitButton.setText(getLocalizedString("resendmail.button.text"));

		// Relies on setPresenter having run before any tap, since the presenter is called without
		// a null check.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (validateEmail()) {
					UpdateRegisteredEmailRequestDto updateRegisteredEmailRequestDto = new UpdateRegisteredEmailRequestDto();
					// The field text is sent as typed; validateEmail checks it but does not trim
					// or normalize it.
					updateRegisteredEmailRequestDto.setEmail(emailField.getText().toString());
					presenter.submitEmail(updateRegisteredEmailRequestDto);
				}

			}
		});

		// Reads the same key that newInstance writes; a null or empty value leaves the field as
		// the layout set it.
		originalEmail = (String) getArgument("bundle.key.item");
		if (!TextUtils.isEmpty(originalEmail)) {
			emailField.setText(originalEmail);
		}

	}

	/** Title text for the custom app bar. */
	@Override
	public String getTitleText() {
		return "Kayıtlı E-mail güncelleme ekranı";
	}

	/** Displays the result of the email update operation. */
	@Override
	public void showUpdateResult(UpdateRegisteredEmailResponseDto updateRegisteredEmailResponseDto) {

		// The dialog shows the server's result message, and its button ends the screen whether or
		// not the update succeeded.
		dialog = showInfoDialog(updateRegisteredEmailResponseDto.getResultStatus().getResultMessage(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();

				// close this modal view
				closeActivity();

			}
		});

	}

	/**
	 * Attaches the presenter.
	 */
	@Override
	public void setPresenter(UpdateRegisteredEmailContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void applyTheme(ThemeStyler themeStyler) {
		themeStyler.styleTitleText(titleView);
		themeStyler.styleDescriptionText(descriptionView);
		themeStyler.styleTextInput(emailWrapper);
		themeStyler.stylePositiveButton(submitButton);
	}

	/**
	 * Receives error messages from the presenter.
	 */
	@Override
	public void showError(String error) {
		super.showErrorMessage(error);
	}

	private boolean validateEmail() {
		String errorMessage = null;

		if (TextUtils.isEmpty(emailField.getText())) {
			errorMessage = getLocalizedString("fields.are.empty");
		} else if (emailField.getText().toString().equals(originalEmail)) {
			// Unchanged email is accepted as is
			return true;
		} else if (!EmailValidator.isEmail(emailField.getText())) {
			errorMessage = getLocalizedString("email.is.not.valid");
		}

		if (errorMessage != null) {
			// Only the failing case shows a message; a valid or unchanged email returns true
			// silently.
			super.showErrorMessage(errorMessage);
			return false;
		}

		return true;
	}

	/**
	 * Factory method to create a new UpdateRegisteredEmailFragment.
	 */
	public static UpdateRegisteredEmailFragment newInstance(String item) {
		UpdateRegisteredEmailFragment fragment = new UpdateRegisteredEmailFragment();
		Bundle args = new Bundle();
		// Stored under the key that bindViews reads back into originalEmail.
		args.putString("bundle.key.item", item);
		fragment.setArguments(args);
		return fragment;
	}

	/** Releases presenter resources when the fragment is destroyed. */
	@Override
	public void onDestroy() {
		// The presenter may be null if setPresenter never ran; release cancels any network call
		// still pending.
		if (presenter != null) {
			presenter.release();
		}
		super.onDestroy();
	}

}
