/*
 * Carries a new password and its repeat for a password reset. Each value can be given as plain
 * text or wrapped in a SealedObject, on top of the fields of BaseRequestDto. Callers fill it
 * through setters and readers use the getters.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

import javax.crypto.SealedObject;

public class PasswordResetRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = 1005109421776132921L;
	private String newPassword;
	/**
	 * A SealedObject holds a serialized object encrypted with a Cipher, and its content is read
	 * back through getObject with the matching key.
	 */
	private SealedObject newPasswordSealed;
	private String reNewPassword;
	private SealedObject reNewPasswordSealed;

	public String getNewPassword() {
		return newPassword;
	}

	public SealedObject getNewPasswordSealed() {
		return newPasswordSealed;
	}
	
	public String getReNewPassword() {
		return reNewPassword;
	}

	public SealedObject getReNewPasswordSealed() {
		return reNewPasswordSealed;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setNewPasswordSealed(SealedObject newPasswordSealed) {
		this.newPasswordSealed = newPasswordSealed;
	}
	
	public void setReNewPassword(String reNewPassword) {
		this.reNewPassword = reNewPassword;
	}

	public void setReNewPasswordSealed(SealedObject reNewPasswordSealed) {
		this.reNewPasswordSealed = reNewPasswordSealed;
	}

	/**
	 * Returns a fixed text, so no password value, plain or sealed, ever appears in the output.
	 */
	@Override
	public String toString() {
		return "PasswordResetRequestDto []";
	}
	
	
}
