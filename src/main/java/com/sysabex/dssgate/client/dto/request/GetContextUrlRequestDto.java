/*
 * A request with no fields of its own; toString prints an empty field list.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class GetContextUrlRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = 1L;

	public GetContextUrlRequestDto() {
		super();
	}

	@Override
	public String toString() {
		return "GetContextUrlRequestDto []";
	}

}
