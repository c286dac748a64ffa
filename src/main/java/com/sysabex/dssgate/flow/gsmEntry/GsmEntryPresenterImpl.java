/*
 * Sends the MSISDN update through the session's service and routes the outcome back to the view.
 * Loading is shown first and hidden on every exit path: missing service, success, error and
 * login-required. The running call is kept so release can cancel it when the view goes away.
 */
package com.sysabex.dssgate.flow.gsmEntry;

import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.request.UpdateMsisdnRequestDto;
import com.sysabex.dssgate.client.dto.response.UpdateMsisdnResponseDto;
import com.sysabex.dssgate.service.ResponseCallback;
import com.sysabex.dssgate.util.TextResources;

import retrofit2.Call;

public class GsmEntryPresenterImpl implements GsmEntryContract.GsmEntryPresenter {
  private final GsmEntryContract.GsmEntryView view;
  /**
   * Only the most recent call is kept; a second submit replaces the reference to the first.
   */
  private Call<UpdateMsisdnResponseDto> pendingCall;

  public GsmEntryPresenterImpl(GsmEntryContract.GsmEntryView view) {
    this.view = view;
    // Wires itself into the view, so callers only need to construct it.
    view.setPresenter(this);
  }

  @Override
  public void release() {
    if (pendingCall != null) {
      pendingCall.cancel();
    }
  }

  @Override
  public void submitMsisdn(UpdateMsisdnRequestDto requestDto) {
    view.showLoading2();
    // With no service instance there is nothing to call. A common error is shown instead, with a
    // built-in fallback text passed beside the key, and the attempt ends.
    if (SessionManager.getInstance().getDgServiceInstance() == null) {
      view.showError3(TextResources.getText("common.error", "İşleminizi şu anda gerçekleştiremiyoruz."));
      view.hideLoading2();
      return;
    }

    pendingCall = SessionManager.getInstance().getDgServiceInstance().updateMsisdn(requestDto);
    pendingCall.enqueue(new ResponseCallback<UpdateMsisdnResponseDto>() {
      @Override
      public void onSuccess(UpdateMsisdnResponseDto response) {
        // Navigation starts before loading is hidden; the error path below shows its message first
        // in the same way.
        view.showMcLogin(response);
        view.hideLoading2();

      }

      @Override
      public void onError(String error) {
        view.showError3(error);
        view.hideLoading2();

      }

      @Override
      public void onLoginRequired() {
        view.hideLoading2();
        // Loading is hidden before handing off to the view's session-expiry handling.
        view.onSessionExpired();
      }
    });
  }
}
