/*
 * A request with no fields of its own; any content comes from BaseRequestDto.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class GetAccountListRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = 5949818428730008034L;

	public GetAccountListRequestDto() {
		super();
	}

}
