/*
 * Carries a password login: the password as plain text and as a SealedObject, plus a captcha
 * value. No constructor is declared, so the default one is used. toString prints only the captcha
 * and leaves both password forms out.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

import javax.crypto.SealedObject;

public class PasswordLoginRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = 484651299653321166L;

	private String password;
	private String captcha;
	private SealedObject passwordSealed;

	public String getCaptcha() {
		return captcha;
	}

	public String getPassword() {
		return password;
	}

	public SealedObject getPasswordSealed() {
		return passwordSealed;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPasswordSealed(SealedObject passwordSealed) {
		this.passwordSealed = passwordSealed;
	}
	
	@Override
	public String toString() {
		return "PasswordLoginRequestDto [captcha="+captcha+"]";
	}

}
