/*
 * Serializable gateway model declaring no fields or methods of its own.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseDto;

public class PropertyValuePair extends BaseDto {
}
