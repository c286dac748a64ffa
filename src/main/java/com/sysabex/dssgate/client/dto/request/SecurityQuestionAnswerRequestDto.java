/*
 * Sends the id of a security question together with the answer given to it.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class SecurityQuestionAnswerRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = -8152964766900313790L;
	/**
	 * Kept as a String, so the id travels as the given text, not as a parsed number.
	 */
	private String securityQuestionId;
	private String securityQuestionAnswer;

	public String getSecurityQuestionAnswer() {
		return securityQuestionAnswer;
	}

	public String getSecurityQuestionId() {
		return securityQuestionId;
	}

	public void setSecurityQuestionAnswer(String securityQuestionAnswer) {
		this.securityQuestionAnswer = securityQuestionAnswer;
	}

	public void setSecurityQuestionId(String securityQuestionId) {
		this.securityQuestionId = securityQuestionId;
	}
	
	/**
	 * The label printed is SecurityQuestionRequestDto, not this class's name, and the answer is
	 * always shown as ****.
	 */
	@Override
	public String toString() {
		return "SecurityQuestionRequestDto [securityQuestionId=" + securityQuestionId + ", securityQuestionAnswer=****]";
	}

}
