package com.sysabex.dssgate.client.dto.base;

/**
 * Request made on behalf of a service, named by its id.
 */
public class BaseSecureRequestDto extends BaseRequestDto {
	private Long serviceId;

	public Long getServiceId() {
		return serviceId;
	}
}
