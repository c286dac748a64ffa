/*
 * Carries a phone-number authentication request and extends the secure base request. The password
 * can be held as plain text, as a javax.crypto SealedObject (which keeps its content encrypted),
 * or both.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseSecureRequestDto;

import javax.crypto.SealedObject;

public class AuthenticateRequestDto extends BaseSecureRequestDto {

	private static final long serialVersionUID = -4866686392643372103L;

	private String msisdn;

	private String password;
	
	/**
	 * Encrypted alternative to the password field; nothing in this class keeps the two in step.
	 */
	private SealedObject passwordSealed;

	private String type;
	

	public AuthenticateRequestDto() {
		super();
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getPassword() {
		return password;
	}

	public SealedObject getPasswordSealed() {
		return passwordSealed;
	}

	public String getType() {
		return type;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPasswordSealed(SealedObject passwordSealed) {
		this.passwordSealed = passwordSealed;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Leaves out both password fields. serviceId is read from the base class.
	 */
	@Override
	public String toString() {
		return "AuthenticateRequestDto [msisdn=" + getMsisdn() + " , type=" + type + " , serviceId=" + getServiceId() + "]";
	}

}
