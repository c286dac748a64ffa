/*
 * Contract between the dispatcher screen and its presenter: the presenter starts the context-url
 * and authorize requests, and the view receives their success or error outcomes. The presenter is
 * Releasable, so the view can cancel pending requests when it is destroyed.
 */
package com.sysabex.dssgate.dispatcher;

import com.sysabex.dssgate.Releasable;
import com.sysabex.dssgate.ResultView;
import com.sysabex.dssgate.client.dto.request.AuthorizeRequestDto;
import com.sysabex.dssgate.client.dto.request.GetContextUrlRequestDto;
import com.sysabex.dssgate.client.dto.response.AuthorizeResponseDto;
import com.sysabex.dssgate.client.dto.response.GetContextUrlResponseDto;

public interface DispatcherContract {
	interface Presenter extends Releasable {

		void authorize(AuthorizeRequestDto request);

		void getContextUrl(GetContextUrlRequestDto request);

		void authorizeResult(AuthorizeRequestDto request);
	}

	interface View2 extends ResultView<Presenter> {

		void onAuthorizeSuccess(AuthorizeResponseDto response);

		void onGetContextUrlSuccess(GetContextUrlResponseDto dto);

		void onGetContextUrlError(String msg);

		void onAuthorizeError(String msg);
	}
}
