/*
 * Gathers the data for registering a user: region code and msisdn, email, a password given plain
 * or as a SealedObject, a googleAccount flag, a security question id with its answer, and the
 * msisdn country ISO code. Values go in through setters and come back through getters, and nothing
 * is checked or derived here.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

import javax.crypto.SealedObject;

public class RegisterUserInfoRequestDto extends BaseRequestDto {

	/**
	 * Java serialization compares this value when an instance is read back, so changing it makes
	 * earlier serialized instances of this class unreadable.
	 */
	private static final long serialVersionUID = -3916630497159780054L;
	private int regionCodeId;
	private String msisdn;
	private String email;
	private String password;
	/**
	 * Sealed form of the password. Both this and the plain password field may be set, and this
	 * class makes neither one take precedence.
	 */
	private SealedObject passwordSealed;
	private boolean googleAccount;
	private String securityQuestionId;
	private String securityQuestionAnswer;
	private String msisdnCountryIsoCode;

	public String getEmail() {
		return email;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getMsisdnCountryIsoCode() {
		return msisdnCountryIsoCode;
	}

	public String getPassword() {
		return password;
	}

	public SealedObject getPasswordSealed() {
		return passwordSealed;
	}

	public int getRegionCodeId() {
		return regionCodeId;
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

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setMsisdnCountryIsoCode(String msisdnCountryIsoCode) {
		this.msisdnCountryIsoCode = msisdnCountryIsoCode;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPasswordSealed(SealedObject passwordSealed) {
		this.passwordSealed = passwordSealed;
	}

	public void setRegionCodeId(int regionCodeId) {
		this.regionCodeId = regionCodeId;
	}

	public void setSecurityQuestionAnswer(String securityQuestionAnswer) {
		this.securityQuestionAnswer = securityQuestionAnswer;
	}

	public void setSecurityQuestionId(String securityQuestionId) {
		this.securityQuestionId = securityQuestionId;
	}

	/**
	 * Password and security answer are written as the literal ****, so their values never show in
	 * the output. passwordSealed is left out entirely.
	 */
	@Override
	public String toString() {
		return "RegisterUserInfoRequestDto [regionCodeId=" + regionCodeId + ", msisdn=" + msisdn + ", email=" + email
				+ ", password=****"
				+ ", googleAccount=" + isGoogleAccount()
				+ ", securityQuestionId=" + securityQuestionId + ", securityQuestionAnswer=****"
				+ ", msisdnCountryIsoCode=" + msisdnCountryIsoCode + "]";
	}
}
