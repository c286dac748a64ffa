/*
 * Response for a password change that carries a single showCaptcha flag beside the base state. Its
 * toString prints only that flag.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

public class ChangePasswordResponseDto extends BaseResponseDto {
	private static final long serialVersionUID = 5430880212667536725L;

	/**
	 * A primitive boolean, so it is false until setShowCaptcha runs.
	 */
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
		sb.append("ChangePasswordResponseDto [showCaptcha=").append(showCaptcha);
		sb.append("]");
		return sb.toString();
	}
}
