/*
 * Pairs a msisdn with the new password to set for it, given as plain text or as a SealedObject.
 * The accessors store and return values unchanged.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

import javax.crypto.SealedObject;

public class ResetPasswordRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = 1005109421776132921L;
	private String msisdn;
	private String newPassword;
	private SealedObject newPasswordSealed;

	public String getMsisdn() {
		return msisdn;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public SealedObject getNewPasswordSealed() {
		return newPasswordSealed;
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
	 * Only msisdn is printed, so neither newPassword nor newPasswordSealed ever appears in the
	 * string.
	 */
	@Override
	public String toString() {
		return "ResetPasswordRequestDto [msisdn=" + msisdn + "]";
	}
}
