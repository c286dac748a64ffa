package com.sysabex.dssgate.client.dto.base;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sysabex.dssgate.client.model.FlowType;
import com.sysabex.dssgate.client.serializer.DetailResultSerializer;

import java.io.Serializable;

/**
 * Outcome of a gateway call: 0 is success, -100 asks for a new login; flowType names the next step.
 */
public class ResultStatusDto implements Serializable {
	private int resultCode;
	private String resultMessage;
	private FlowType flowType;
	@JsonSerialize(using = DetailResultSerializer.class)
	private String detailResult;

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public FlowType getFlowType() {
		return flowType;
	}

	public String getDetailResult() {
		return detailResult;
	}
}
