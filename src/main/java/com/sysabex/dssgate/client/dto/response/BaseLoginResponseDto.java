/*
 * Shared base for login-style responses: it holds a login token, client secret, email, msisdn,
 * encrypted msisdn and region code id behind plain accessors. OtpLoginResponseDto builds on this
 * class's toString, while the other subclasses shown here write their own.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

public class BaseLoginResponseDto extends BaseResponseDto  {
	private static final long serialVersionUID = -2900231480638613816L;
	
	private String loginToken;		
	private String clientSecret;	
	private String email;
	private String msisdn;
	private String encryptedMsisdn;
	/**
	 * A primitive int, so it reads 0 when never set.
	 */
	private int regionCodeId;
		
	public String getClientSecret() {
		return clientSecret;
	}
	public String getEmail() {
		return email;
	}
	public String getEncryptedMsisdn() {
		return encryptedMsisdn;
	}
	public String getLoginToken() {
		return loginToken;
	}
	public String getMsisdn() {
		return msisdn;
	}
	public int getRegionCodeId() {
		return regionCodeId;
	}
	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setEncryptedMsisdn(String encryptedMsisdn) {
		this.encryptedMsisdn = encryptedMsisdn;
	}
	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	public void setRegionCodeId(int regionCodeId) {
		this.regionCodeId = regionCodeId;
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Starts with the BaseResponseDto text so the inherited state appears before the login
		// fields.
		sb.append("BaseLoginResponseDto [").append(super.toString());
		// The token and client secret print as **** when present and as "null" when absent, so the
		// output shows whether they were set without showing their value. The remaining fields
		// print as stored.
		sb.append(" loginToken="+(getLoginToken() == null ? null : "****"));
		sb.append(" clientSecret="+(getClientSecret() == null ? null : "****"));
		sb.append(" email="+getEmail());
		sb.append(" msisdn="+getMsisdn());
		sb.append(" encryptedMsisdn="+getEncryptedMsisdn());
		sb.append(" regionCodeId="+getRegionCodeId());
		sb.append("]");
		return sb.toString();
	}
}
