/*
 * Runs the email update request for the view it was built with. The constructor binds itself to
 * that view. submitEmail shows loading, gets the service from SessionManager, and enqueues the
 * call. Each callback hides loading before routing the outcome to the view. The call is kept so
 * release can cancel it when the fragment is destroyed.
 */
package com.sysabex.dssgate.flow.updateRegisteredEmail;

import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.request.UpdateRegisteredEmailRequestDto;
import com.sysabex.dssgate.client.dto.response.UpdateRegisteredEmailResponseDto;
import com.sysabex.dssgate.service.DGService;
import com.sysabex.dssgate.service.ResponseCallback;
import com.sysabex.dssgate.util.TextResources;

import retrofit2.Call;

/**
 * Presenter for the Update Registered Email screen.
 * <p>
 * Submits the new email to the server and delegates success/error
 * handling to the attached {@link UpdateRegisteredEmailContract.View}.
 * </p>
 *
 * @see UpdateRegisteredEmailContract.Presenter
 */
public class UpdateRegisteredEmailPresenter implements UpdateRegisteredEmailContract.Presenter {
	private final UpdateRegisteredEmailContract.View view;

	/**
	 * Only the most recent call is kept; a second submit overwrites it, so release cancels just
	 * the latest.
	 */
	private Call<UpdateRegisteredEmailResponseDto> pendingCall;

	public UpdateRegisteredEmailPresenter(UpdateRegisteredEmailContract.View view) {
		this.view = view;
		// Calling setPresenter here means that building the presenter is all the wiring a host
		// needs.
		this.view.setPresenter(this);
	}

	/** Cancels any pending network call. */
	@Override
	public void release() {
		if (pendingCall != null) {
			pendingCall.cancel();
		}
	}

	@Override
	public void submitEmail(UpdateRegisteredEmailRequestDto updateRegisteredEmailRequestDto) {

		view.showLoading2();

		DGService apiClient;

		apiClient = SessionManager.getInstance().getDgServiceInstance();

		// With no service instance, no request is made: the view gets the "common.error" text or
		// its default, and loading is hidden so the screen is not left busy.
		if (apiClient == null) {
			view.showError(TextResources.getText("common.error", "İşleminizi şu anda gerçekleştiremiyoruz."));
			view.hideLoading2();
			return;
		}

		pendingCall = apiClient.updateRegisteredEmail(updateRegisteredEmailRequestDto);

		// Every callback path calls hideLoading2 first, so the indicator shown at submit is always
		// cleared.
		pendingCall.enqueue(new ResponseCallback<UpdateRegisteredEmailResponseDto>() {

			@Override
			public void onSuccess(UpdateRegisteredEmailResponseDto updateRegisteredEmailResponseDto) {

				view.hideLoading2();

				view.showUpdateResult(updateRegisteredEmailResponseDto);
			}

			@Override
			public void onError(String error) {
				view.hideLoading2();
				view.showError(error);
			}

			@Override
			public void onLoginRequired() {
				view.hideLoading2();
				// A login-required response is passed to the view's session-expired handling
				// instead of being shown as an error.
				view.onSessionExpired();
			}
		});
	}

}
