/*
 * Carries a password-change request. It holds the old and new passwords, each as plain text and as
 * a SealedObject, plus email, phone number, region id and captcha token. toString prints only the
 * identifying fields and the captcha token, so all four password fields stay out of logs.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

import javax.crypto.SealedObject;

public class ChangePasswordRequestDto extends BaseRequestDto{

	private static final long serialVersionUID = 109225707526131363L;
	/**
	 * The plain and sealed fields are independent: setting one neither fills nor clears the other.
	 */
	private String newPassword;	
	private SealedObject newPasswordSealed;
	private String oldPassword;	
	private SealedObject oldPasswordSealed;
	private String email;
	private String msisdn;
	/**
	 * A primitive int, so an unset region reads as 0, not null.
	 */
	private int regionCodeId;
	private String captchaToken;

	
	public ChangePasswordRequestDto() {
		super();
	}
	
	public String getCaptchaToken() {
		return captchaToken;
	}
	
	public String getEmail() {
		return email;
	}

	public String getMsisdn() {
		return msisdn;
	}


	public String getNewPassword() {
		return newPassword;
	}

	
	public SealedObject getNewPasswordSealed() {
		return newPasswordSealed;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	
	public SealedObject getOldPasswordSealed() {
		return oldPasswordSealed;
	}

	public int getRegionCodeId() {
		return regionCodeId;
	}

	public void setCaptchaToken(String captchaToken) {
		this.captchaToken = captchaToken;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setNewPasswordSealed(SealedObject newPasswordSealed) {
		this.newPasswordSealed = newPasswordSealed;
	}

	/**
	 * The parameter is named password but it fills oldPassword.
	 */
	public void setOldPassword(String password) {
		this.oldPassword = password;
	}
	
	public void setOldPasswordSealed(SealedObject oldPasswordSealed) {
		this.oldPasswordSealed = oldPasswordSealed;
	}
	
	public void setRegionCodeId(int regionCodeId) {
		this.regionCodeId = regionCodeId;
	}
	
	@Override
	public String toString() {
		return "ChangePasswordRequestDto [msisdn="+msisdn+" , regionCodeId="+regionCodeId+" , email="+email
				+" , captchaToken="+captchaToken+"]";
	}


}
