/*
 * Holds a one-time code and a captcha value as plain strings. toString prints both values.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class EmailOtpRequestDTO extends BaseRequestDto {

	private static final long serialVersionUID = 4646922633647652340L;
	
	private String otp;
	private String captcha;


	public EmailOtpRequestDTO() {
		super();
	}


	public String getCaptcha() {
		return captcha;
	}


	public String getOtp() {
		return otp;
	}


	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}


	public void setOtp(String otp) {
		this.otp = otp;
	}
	
	@Override
	public String toString() {
		return "EmailOtpRequestDTO [otp="+otp+"captcha="+captcha+"]";
	}
}
