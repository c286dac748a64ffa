package com.sysabex.dssgate.client.dto.response;

/**
 * Reply to authorizeClient and authorizeClientResult: the login fields and the url of the next step.
 */
public class AuthorizeResponseDto extends BaseLoginResponseDto {
	private String url;

	public String getUrl() {
		return url;
	}
}
