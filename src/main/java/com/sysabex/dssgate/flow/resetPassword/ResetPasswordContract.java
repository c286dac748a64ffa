/*
 * Defines the two sides of the reset screen. The presenter takes the start and verify requests and
 * reports back through the view's show method for each response type, or through showMessage for
 * errors. release lets the owner drop any pending work when the screen goes away.
 */
package com.sysabex.dssgate.flow.resetPassword;

import com.sysabex.dssgate.Releasable;
import com.sysabex.dssgate.ResultView;
import com.sysabex.dssgate.client.dto.request.McVerifyResultRequestDto;
import com.sysabex.dssgate.client.dto.request.PasswordResetStartRequestDto;
import com.sysabex.dssgate.client.dto.response.McVerifyResultResponseDto;
import com.sysabex.dssgate.client.dto.response.PasswordResetStartResponseDto;

public interface ResetPasswordContract {

    interface View2 extends ResultView<Presenter> {

        void showPasswordResetStart(PasswordResetStartResponseDto response);

        void showVerifyResult(McVerifyResultResponseDto response);

        void showMessage(String message);

    }

    // Presneter ın implement etmesi gereken interface.
    interface Presenter extends Releasable {

        void startPasswordReset(PasswordResetStartRequestDto request);

        void verifyResult(McVerifyResultRequestDto request);
    }

}
