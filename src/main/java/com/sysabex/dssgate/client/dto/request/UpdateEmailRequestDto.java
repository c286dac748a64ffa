/*
 * Holds an email to update to and a googleAccount flag, each stored and returned unchanged.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class UpdateEmailRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = 7973669232985057787L;
	private String email;
	private boolean googleAccount;

	public String getEmail() {
		return email;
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

	/**
	 * Builds the line through the getters, so a subclass overriding getEmail or isGoogleAccount
	 * would change what is printed.
	 */
	@Override
	public String toString() {
		return "UpdateEmailRequestDto [ email=" +  getEmail() + " googleAccount=" + isGoogleAccount() + "]";
	}

}
