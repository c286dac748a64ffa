/*
 * A request with no fields of its own and no toString override.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class McLoginStartRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = -4659383847961376295L;

	public McLoginStartRequestDto() {
		super();
	}

}
