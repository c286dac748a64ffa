/*
 * Response with no fields of its own, so the result comes from BaseResponseDto. Its toString
 * returns a fixed label.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

public class RemoveAccountResponseDto extends BaseResponseDto {
	private static final long serialVersionUID = 768609366683598657L;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("RemoveAccountResponseDto []");
		return sb.toString();
	}
}
