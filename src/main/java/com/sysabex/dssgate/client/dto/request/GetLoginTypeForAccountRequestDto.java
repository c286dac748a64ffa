/*
 * Request body declaring no fields beyond those of its base.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class GetLoginTypeForAccountRequestDto extends BaseRequestDto {
}
