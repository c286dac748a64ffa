/*
 * Response carrying a transfer token beside the base state, with a toString that hides the token's
 * value.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

public class TransferUserResponseDto extends BaseResponseDto {
	private static final long serialVersionUID = -4167463223346605058L;
	/**
	 * Null until set. toString masks it.
	 */
	private String transferToken; 

	/**
	 * @return the transferToken
	 */
	public String getTransferToken() {
		return transferToken;
	}

	/**
	 * @param transferToken the transferToken to set
	 */
	public void setTransferToken(String transferToken) {
		this.transferToken = transferToken;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("TransferUserResponseDto [transferToken=");
		// Any non-null token, including an empty string, prints as ****, and an unset token prints
		// as "null". The output shows whether a token is present but not its content.
		builder.append(transferToken == null ? null : "****");
		builder.append("]");
		return builder.toString();
	}
	
}
