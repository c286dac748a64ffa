package com.sysabex.dssgate.client.dto.base;

import java.io.Serializable;

/**
 * Base of every gateway reply: the result status envelope.
 */
public class BaseResponseDto implements Serializable {
	private ResultStatusDto resultStatus;

	public ResultStatusDto getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus=" + resultStatus;
	}
}
