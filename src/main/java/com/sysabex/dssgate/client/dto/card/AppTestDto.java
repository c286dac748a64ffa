/*
 * Serializable gateway model with no fields of its own yet.
 */
package com.sysabex.dssgate.client.dto.card;

import com.sysabex.dssgate.client.dto.base.BaseDto;

public class AppTestDto extends BaseDto {
}
