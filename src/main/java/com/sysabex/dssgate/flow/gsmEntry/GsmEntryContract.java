/*
 * Declares the view and presenter pair for phone-number entry. The presenter sends an MSISDN
 * update, and the view either opens MC login with the response or shows an error text.
 */
package com.sysabex.dssgate.flow.gsmEntry;

import com.sysabex.dssgate.Releasable;
import com.sysabex.dssgate.ResultView;
import com.sysabex.dssgate.client.dto.request.UpdateMsisdnRequestDto;
import com.sysabex.dssgate.client.dto.response.UpdateMsisdnResponseDto;

public interface GsmEntryContract {
  interface GsmEntryView extends ResultView<GsmEntryPresenter> {


    void showMcLogin(UpdateMsisdnResponseDto response);

    void showError3(String message);
  }

  interface GsmEntryPresenter extends Releasable {

    void submitMsisdn(UpdateMsisdnRequestDto requestDto);


  }
}
