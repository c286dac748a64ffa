/*
 * Sends the dispatcher's network requests through the session's service instance and reports each
 * outcome to the view. authorize chains two calls, the app config and then the authorize call,
 * while authorizeResult makes a single call. Each entry shows the loading dialog unless the
 * session is auto-login-only, and each outcome hides it again. A missing service instance yields
 * the common error at once, and a login-required reply becomes onSessionExpired.
 */
package com.sysabex.dssgate.dispatcher;

import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.request.AuthorizeRequestDto;
import com.sysabex.dssgate.client.dto.request.GetContextUrlRequestDto;
import com.sysabex.dssgate.client.dto.response.AuthorizeResponseDto;
import com.sysabex.dssgate.client.dto.response.GetAccountListResponseDto;
import com.sysabex.dssgate.client.dto.response.GetAppConfigResponseDto;
import com.sysabex.dssgate.client.dto.response.GetContextUrlResponseDto;
import com.sysabex.dssgate.client.dto.response.McLoginStartResponseDto;
import com.sysabex.dssgate.client.dto.response.StartLoginResponseDto;
import com.sysabex.dssgate.service.ResponseCallback;
import com.sysabex.dssgate.util.TextResources;

import retrofit2.Call;

public class DispatcherPresenterImpl implements DispatcherContract.Presenter {

	private final DispatcherContract.View2 view;
	/**
	 * The latest call of each kind, kept so release can cancel it; a new request overwrites the
	 * handle of an earlier one.
	 */
	private Call<GetContextUrlResponseDto> contextUrlCall;
	private Call<GetAppConfigResponseDto> appConfigCall;
	private Call<AuthorizeResponseDto> authorizeCall;
	private Call<StartLoginResponseDto> startLoginCall;
	private Call<GetAccountListResponseDto> accountListCall;
	private Call<McLoginStartResponseDto> mcLoginStartCall;

	@Override
	public void release() {
		if (contextUrlCall != null) {
			contextUrlCall.cancel();
		}
		if (appConfigCall != null) {
			appConfigCall.cancel();
		}
		if (authorizeCall != null) {
			authorizeCall.cancel();
		}
		if (startLoginCall != null) {
			startLoginCall.cancel();
		}
		if (accountListCall != null) {
			accountListCall.cancel();
		}
		if (mcLoginStartCall != null) {
			mcLoginStartCall.cancel();
		}
	}

	@Override
	public void authorize(AuthorizeRequestDto request) {
		if (!SessionManager.getInstance().isAutoLoginOnly()) {
			view.showLoading2();
		}
		// Checked before anything is sent: with no service instance the error goes to the view and
		// no call is made.
		if (SessionManager.getInstance().getDgServiceInstance() == null) {
			view.onAuthorizeError(TextResources.getText("common.error", "\u0130\u015fleminizi \u015fu anda ger\u00e7ekle\u015ftiremiyoruz."));
			view.hideLoading2();
			return;
		}
		// The app config (texts, regions, flags) is loaded first, since the screens that the reply
		// opens read it; authorization follows whether or not it could be loaded.
		appConfigCall = SessionManager.getInstance().getDgServiceInstance().getAppConfig(request.getGetAppConfigRequestDto());
		appConfigCall.enqueue(new ResponseCallback<GetAppConfigResponseDto>() {
			@Override
			public void onSuccess(GetAppConfigResponseDto data) {
				SessionManager.getInstance().setAppConfig(data);
				// The config is stored before authorizing, and a config error still goes on to
				// authorize, so a failed config load never blocks login.
				authorizeClient(request);
			}

			@Override
			public void onError(String msg) {
				authorizeClient(request);
			}

			@Override
			public void onLoginRequired() {
				view.hideLoading2();
				view.onSessionExpired();
			}
		});
	}

	private void authorizeClient(AuthorizeRequestDto request) {
		// Overwrites the handle, so release cancels this call rather than the finished config
		// call.
		authorizeCall = SessionManager.getInstance().getDgServiceInstance().authorizeClient(request);
		authorizeCall.enqueue(new ResponseCallback<AuthorizeResponseDto>() {
			@Override
			public void onLoginRequired() {
				view.hideLoading2();
				view.onSessionExpired();
			}

			@Override
			public void onSuccess(AuthorizeResponseDto data) {
				// The view acts on the reply, starting the next screen or finishing, before the
				// dialog is hidden.
				view.onAuthorizeSuccess(data);
				view.hideLoading2();
			}

			@Override
			public void onError(String msg) {
				view.onAuthorizeError(msg);
				view.hideLoading2();
			}
		});
	}

	@Override
	public void getContextUrl(GetContextUrlRequestDto request) {
		if (!SessionManager.getInstance().isAutoLoginOnly()) {
			view.showLoading2();
		}
		if (SessionManager.getInstance().getDgServiceInstance() == null) {
			view.onGetContextUrlError(TextResources.getText("common.error", "\u0130\u015fleminizi \u015fu anda ger\u00e7ekle\u015ftiremiyoruz."));
			view.hideLoading2();
			return;
		}
		// Needs no request data; the request argument is not read.
		contextUrlCall = SessionManager.getInstance().getDgServiceInstance().getContextUrl();
		contextUrlCall.enqueue(new ResponseCallback<GetContextUrlResponseDto>() {
			@Override
			public void onLoginRequired() {
				view.hideLoading2();
				view.onSessionExpired();
			}

			@Override
			public void onSuccess(GetContextUrlResponseDto data) {
				view.onGetContextUrlSuccess(data);
				view.hideLoading2();
			}

			@Override
			public void onError(String msg) {
				view.onGetContextUrlError(msg);
				view.hideLoading2();
			}
		});
	}

	/**
	 * Registers itself with the view at once, so the view has a presenter as soon as this returns.
	 */
	public DispatcherPresenterImpl(DispatcherContract.View2 view) {
		this.view = view;
		view.setPresenter(this);
	}

	@Override
	public void authorizeResult(AuthorizeRequestDto request) {
		if (!SessionManager.getInstance().isAutoLoginOnly()) {
			view.showLoading2();
		}
		if (SessionManager.getInstance().getDgServiceInstance() == null) {
			view.onAuthorizeError(TextResources.getText("common.error", "\u0130\u015fleminizi \u015fu anda ger\u00e7ekle\u015ftiremiyoruz."));
			view.hideLoading2();
			return;
		}
		// Shares the authorize handle, so release cancels whichever authorize call ran last.
		authorizeCall = SessionManager.getInstance().getDgServiceInstance().authorizeClientResult(request);
		authorizeCall.enqueue(new ResponseCallback<AuthorizeResponseDto>() {
			@Override
			public void onLoginRequired() {
				view.hideLoading2();
				view.onSessionExpired();
			}

			@Override
			public void onSuccess(AuthorizeResponseDto data) {
				view.onAuthorizeSuccess(data);
				view.hideLoading2();
			}

			@Override
			public void onError(String msg) {
				view.onAuthorizeError(msg);
				view.hideLoading2();
			}
		});
	}
}
