/*
 * Login response that adds no fields to BaseLoginResponseDto and only overrides toString.
 */
package com.sysabex.dssgate.client.dto.response;

public class AutoLoginForAccountResponseDto extends BaseLoginResponseDto {
	private static final long serialVersionUID = -2900231480638613816L;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AutoLoginForAccountResponseDto");
		// Unlike the parent, this appends loginToken and clientSecret through the getters as they
		// are, without the **** form, and it omits super.toString().
		sb.append(" [loginToken=").append(super.getLoginToken());
		sb.append(" clientSecret=").append(super.getClientSecret());
		sb.append(" email=").append(super.getEmail());
		sb.append(" msisdn=").append(super.getMsisdn());
		sb.append(" encryptedMsisdn=").append(super.getEncryptedMsisdn());
		sb.append(" regionCodeId=").append(super.getRegionCodeId());		
		sb.append("]");
		return sb.toString();
	}
}
