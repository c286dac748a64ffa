package com.sysabex.dssgate.flow.updateRegisteredEmail;

import com.sysabex.dssgate.Releasable;
import com.sysabex.dssgate.ResultView;
import com.sysabex.dssgate.client.dto.request.UpdateRegisteredEmailRequestDto;
import com.sysabex.dssgate.client.dto.response.UpdateRegisteredEmailResponseDto;

/**
 * Contract between the UpdateRegisteredEmail view and its presenter.
 */
public interface UpdateRegisteredEmailContract {
	/**
	 * View interface for the Update Registered Email screen.
	 */
	interface View extends ResultView<Presenter> {

		/** Displays the result of the email update operation. */
		void showUpdateResult(UpdateRegisteredEmailResponseDto updateRegisteredEmailResponseDto);

		/** Displays an error message. */
		void showError(String error);
	}

	/**
	 * Presenter interface for the Update Registered Email screen.
	 */
	interface Presenter extends Releasable {
		/** Submits the new registered email. */
		void submitEmail(UpdateRegisteredEmailRequestDto updateRegisteredEmailRequestDto);
	}
}
