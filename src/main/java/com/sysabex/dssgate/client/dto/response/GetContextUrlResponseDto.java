/*
 * Response carrying a list of ContextUrlAppIdContext entries, each holding an app id, a name and a
 * context URL, beside the base state.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

import java.util.ArrayList;
import java.util.List;

public class GetContextUrlResponseDto extends BaseResponseDto {

	private static final long serialVersionUID = 2793089321779670109L;
	
	
	/**
	 * Starts as an empty ArrayList, so callers can add entries without calling the setter first.
	 */
	private List<ContextUrlAppIdContext> contextUrlAppIdContextList = new ArrayList<>();

	public GetContextUrlResponseDto() {
		super();
	}

	public List<ContextUrlAppIdContext> getContextUrlAppIdContextList() {
		return contextUrlAppIdContextList;
	}

	public void setContextUrlAppIdContextList(List<ContextUrlAppIdContext> contextUrlAppIdContextList) {
		this.contextUrlAppIdContextList = contextUrlAppIdContextList;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("GetContextUrlResponseDto [contextUrlAppIdContextList=");
		// Appends the list's own toString, which for an ArrayList shows each element's text in
		// brackets separated by ", ". A null list prints "null".
		builder.append(contextUrlAppIdContextList);
		builder.append("]");
		return builder.toString();
	}

	
}
