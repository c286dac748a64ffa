/*
 * A request with no fields of its own; toString prints an empty field list, and any data comes
 * from the base request.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class McLoginResultRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = 7894675338034253613L;


	public McLoginResultRequestDto() {
		super();
	}

	
	@Override
	public String toString() {
		return "McLoginResultRequestDto []";
	}
}
