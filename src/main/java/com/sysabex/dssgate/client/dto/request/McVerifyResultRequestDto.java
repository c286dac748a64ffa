/*
 * A request with no fields of its own; toString prints an empty field list.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class McVerifyResultRequestDto extends BaseRequestDto {

	public McVerifyResultRequestDto() {
		super();
	}


	@Override
	public String toString() {
		return "McVerifyResultRequestDto []";
	}
}
