/*
 * Login response that adds a showCaptcha flag, false until set, to the BaseLoginResponseDto
 * fields.
 */
package com.sysabex.dssgate.client.dto.response;

public class PasswordLoginResponseDto extends BaseLoginResponseDto {
	private static final long serialVersionUID = 1099469632657970355L;

	private boolean showCaptcha;

	public boolean getShowCaptcha() {
		return showCaptcha;
	}

	public void setShowCaptcha(boolean showCaptcha) {
		this.showCaptcha = showCaptcha;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Lists the base fields through the getters, without the parent's **** form and without
		// super.toString(), then appends showCaptcha last.
		sb.append("PasswordLoginResponseDto [loginToken=").append(super.getLoginToken());
		sb.append(" clientSecret=").append(super.getClientSecret());
		sb.append(" email=").append(super.getEmail());
		sb.append(" msisdn=").append(super.getMsisdn());
		sb.append(" encryptedMsisdn=").append(super.getEncryptedMsisdn());
		sb.append(" regionCodeId=").append(super.getRegionCodeId());
		sb.append(" showCaptcha=").append(showCaptcha);
		sb.append("]");
		return sb.toString();
	}
}
