/*
 * Holds the fields used to save a digital id: an email, a password either plain or sealed, a
 * googleAccount flag, and a chosen security question with its answer. It has the same fields as
 * RegisterUserInfoRequestDto except the region code, msisdn and country ISO code.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

import javax.crypto.SealedObject;

public class SaveDigitalIdRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = -165256296531074410L;
	private String email;
	private String password;
	private SealedObject passwordSealed;
	/**
	 * Defaults to false until setGoogleAccount is called.
	 */
	private boolean googleAccount;
	private String securityQuestionId;
	private String securityQuestionAnswer;

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public SealedObject getPasswordSealed() {
		return passwordSealed;
	}

	public String getSecurityQuestionAnswer() {
		return securityQuestionAnswer;
	}

	public String getSecurityQuestionId() {
		return securityQuestionId;
	}

	public boolean isGoogleAccount() {
		return googleAccount;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGoogleAccount(boolean googleAccount) {
		this.googleAccount = googleAccount;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPasswordSealed(SealedObject passwordSealed) {
		this.passwordSealed = passwordSealed;
	}

	public void setSecurityQuestionAnswer(String securityQuestionAnswer) {
		this.securityQuestionAnswer = securityQuestionAnswer;
	}

	public void setSecurityQuestionId(String securityQuestionId) {
		this.securityQuestionId = securityQuestionId;
	}

	/**
	 * Masks password and securityQuestionAnswer with a fixed ****, reads the flag through
	 * isGoogleAccount rather than the field, and leaves out passwordSealed.
	 */
	@Override
	public String toString() {
		return "SaveDigitalIdRequestDto [ email=" +  email
				+ " , password=****"
				+ " , googleAccount=" + isGoogleAccount() + ", securityQuestionId=" + securityQuestionId
				+ ", securityQuestionAnswer=****]";
	}
	
}
