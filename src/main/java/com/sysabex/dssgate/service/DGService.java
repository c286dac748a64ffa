/*
 * Retrofit declaration of the gateway endpoints, grouped by path prefix into login, password,
 * account, config, user, mobileConnect, register and digitalId calls. Each method only builds a
 * Call, and nothing is sent until the caller runs execute or enqueue on it. Bodies are serialized
 * and responses parsed by whatever converter the Retrofit instance has. Every path starts with a
 * slash, so Retrofit resolves it against the root of the base URL's host and drops any path in the
 * base URL. RewriteBaseUrlInterceptor puts the configured path back when it is installed on the
 * client.
 */
package com.sysabex.dssgate.service;

import com.sysabex.dssgate.client.dto.request.AuthorizeRequestDto;
import com.sysabex.dssgate.client.dto.request.AutoLoginForAccountRequestDto;
import com.sysabex.dssgate.client.dto.request.ChangePasswordRequestDto;
import com.sysabex.dssgate.client.dto.request.GetAccountListRequestDto;
import com.sysabex.dssgate.client.dto.request.GetAppConfigRequestDto;
import com.sysabex.dssgate.client.dto.request.GetLoginTypeForAccountRequestDto;
import com.sysabex.dssgate.client.dto.request.GetLoginTypeRequestDto;
import com.sysabex.dssgate.client.dto.request.LogoutRequestDto;
import com.sysabex.dssgate.client.dto.request.McLoginResultRequestDto;
import com.sysabex.dssgate.client.dto.request.McLoginStartRequestDto;
import com.sysabex.dssgate.client.dto.request.McVerifyResultRequestDto;
import com.sysabex.dssgate.client.dto.request.PasswordLoginRequestDto;
import com.sysabex.dssgate.client.dto.request.PasswordResetRequestDto;
import com.sysabex.dssgate.client.dto.request.PasswordResetStartRequestDto;
import com.sysabex.dssgate.client.dto.request.RegisterUserInfoRequestDto;
import com.sysabex.dssgate.client.dto.request.RemoveAccountRequestDto;
import com.sysabex.dssgate.client.dto.request.SaveDigitalIdRequestDto;
import com.sysabex.dssgate.client.dto.request.StartLoginRequestDto;
import com.sysabex.dssgate.client.dto.request.UpdateEmailRequestDto;
import com.sysabex.dssgate.client.dto.request.UpdateMsisdnRequestDto;
import com.sysabex.dssgate.client.dto.request.UpdateRegisteredEmailRequestDto;
import com.sysabex.dssgate.client.dto.response.AuthorizeResponseDto;
import com.sysabex.dssgate.client.dto.response.AutoLoginForAccountResponseDto;
import com.sysabex.dssgate.client.dto.response.ChangePasswordResponseDto;
import com.sysabex.dssgate.client.dto.response.GetAccountListResponseDto;
import com.sysabex.dssgate.client.dto.response.GetAppConfigResponseDto;
import com.sysabex.dssgate.client.dto.response.GetContextUrlResponseDto;
import com.sysabex.dssgate.client.dto.response.GetLoginTypeResponseDto;
import com.sysabex.dssgate.client.dto.response.LogoutResponseDto;
import com.sysabex.dssgate.client.dto.response.McLoginResultResponseDto;
import com.sysabex.dssgate.client.dto.response.McLoginStartResponseDto;
import com.sysabex.dssgate.client.dto.response.McVerifyResultResponseDto;
import com.sysabex.dssgate.client.dto.response.PasswordLoginResponseDto;
import com.sysabex.dssgate.client.dto.response.PasswordResetResponseDto;
import com.sysabex.dssgate.client.dto.response.PasswordResetStartResponseDto;
import com.sysabex.dssgate.client.dto.response.RegisterUserInfoResponseDto;
import com.sysabex.dssgate.client.dto.response.RemoveAccountResponseDto;
import com.sysabex.dssgate.client.dto.response.SaveDigitalIdResponseDto;
import com.sysabex.dssgate.client.dto.response.StartLoginResponseDto;
import com.sysabex.dssgate.client.dto.response.UpdateEmailResponseDto;
import com.sysabex.dssgate.client.dto.response.UpdateMsisdnResponseDto;
import com.sysabex.dssgate.client.dto.response.UpdateRegisteredEmailResponseDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface DGService {
    /**
     * POSTs the request DTO as the body and parses the reply into AuthorizeResponseDto.
     */
    @POST("/login/authorizeClient.json")
    Call<AuthorizeResponseDto> authorizeClient(@Body AuthorizeRequestDto requestDto);

    /**
     * Uses the same DTO pair as authorizeClient, sent to the result endpoint, so both calls share
     * request and response mapping.
     */
    @POST("/login/authorizeClientResult.json")
    Call<AuthorizeResponseDto> authorizeClientResult(@Body AuthorizeRequestDto requestDto);

    @POST("/login/autoLoginForAccount.json")
    Call<AutoLoginForAccountResponseDto> autoLoginForAccount(@Body AutoLoginForAccountRequestDto requestDto);

    /**
     * One of the two GETs without a body. It returns the raw ResponseBody, which the caller must
     * close; ResponseCallback cannot handle it because that class casts every body to
     * BaseResponseDto.
     */
    @GET("/login/captcha.json")
    Call<ResponseBody> captcha();

    @POST("/password/changePassword.json")
    Call<ChangePasswordResponseDto> changePassword(@Body ChangePasswordRequestDto requestDto);

    @POST("/account/getAccountList.json")
    Call<GetAccountListResponseDto> getAccountList(@Body GetAccountListRequestDto requestDto);

    /**
     * getAppConfig posts a body, while getContextUrl below is a bodiless GET, though both live
     * under /config.
     */
    @POST("/config/getAppConfig.json")
    Call<GetAppConfigResponseDto> getAppConfig(@Body GetAppConfigRequestDto requestDto);

    /**
     * The second bodiless GET; unlike captcha, its typed response still goes through the
     * converter.
     */
    @GET("/config/getContextUrl.json")
    Call<GetContextUrlResponseDto> getContextUrl();

    @POST("/login/getLoginType.json")
    Call<GetLoginTypeResponseDto> getLoginType(@Body GetLoginTypeRequestDto requestDto);

    /**
     * Shares GetLoginTypeResponseDto with getLoginType, so code that handles that response serves
     * both calls.
     */
    @POST("/login/getLoginTypeForAccount.json")
    Call<GetLoginTypeResponseDto> getLoginTypeForAccount(@Body GetLoginTypeForAccountRequestDto requestDto);

    /**
     * logout lives under /user, not /login.
     */
    @POST("/user/logout.json")
    Call<LogoutResponseDto> logout(@Body LogoutRequestDto requestDto);

    @POST("/mobileConnect/mcLoginStart.json")
    Call<McLoginStartResponseDto> mcLoginStart(@Body McLoginStartRequestDto requestDto);

    /**
     * The method name mcResult maps to mcResult.json, yet it takes McLoginResultRequestDto and
     * returns McLoginResultResponseDto.
     */
    @POST("/mobileConnect/mcResult.json")
    Call<McLoginResultResponseDto> mcResult(@Body McLoginResultRequestDto requestDto);

    @POST("/mobileConnect/mcVerifyResult.json")
    Call<McVerifyResultResponseDto> mcVerifyResult(@Body McVerifyResultRequestDto requestDto);

    /**
     * passwordLogin lives under /login, not /password.
     */
    @POST("/login/passwordLogin.json")
    Call<PasswordLoginResponseDto> passwordLogin(@Body PasswordLoginRequestDto requestDto);

    /**
     * The only /register endpoint.
     */
    @POST("/register/registerUserInfo.json")
    Call<RegisterUserInfoResponseDto> registerUserInfo(@Body RegisterUserInfoRequestDto requestDto);

    @POST("/account/removeAccount.json")
    Call<RemoveAccountResponseDto> removeAccount(@Body RemoveAccountRequestDto requestDto);

    /**
     * The Java name resetPassword maps to passwordReset.json, and startResetPassword below maps to
     * passwordResetStart.json, so search by path, not by method name.
     */
    @POST("/password/passwordReset.json")
    Call<PasswordResetResponseDto> resetPassword(@Body PasswordResetRequestDto requestDto);

    /**
     * saveDigitalId and updateRegisteredEmail are the two calls under /digitalId.
     */
    @POST("/digitalId/saveDigitalId.json")
    Call<SaveDigitalIdResponseDto> saveDigitalId(@Body SaveDigitalIdRequestDto requestDto);

    @POST("/login/startLogin.json")
    Call<StartLoginResponseDto> startLogin(@Body StartLoginRequestDto requestDto);

    @POST("/password/passwordResetStart.json")
    Call<PasswordResetStartResponseDto> startResetPassword(@Body PasswordResetStartRequestDto requestDto);

    /**
     * updateEmail and updateMsisdn sit under /user with logout, while updateRegisteredEmail is a
     * separate /digitalId call.
     */
    @POST("/user/updateEmail.json")
    Call<UpdateEmailResponseDto> updateEmail(@Body UpdateEmailRequestDto requestDto);

    @POST("/user/updateMsisdn.json")
    Call<UpdateMsisdnResponseDto> updateMsisdn(@Body UpdateMsisdnRequestDto requestDto);

    @POST("/digitalId/updateRegisteredEmail.json")
    Call<UpdateRegisteredEmailResponseDto> updateRegisteredEmail(@Body UpdateRegisteredEmailRequestDto requestDto);

}
