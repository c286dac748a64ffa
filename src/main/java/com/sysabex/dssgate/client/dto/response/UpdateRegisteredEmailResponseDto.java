/*
 * Response body for the registered-email update that declares no fields of its own, so toString
 * prints only the class name followed by empty brackets.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

public class UpdateRegisteredEmailResponseDto extends BaseResponseDto {
    private static final long serialVersionUID = -3893052999419626376L;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UpdateRegisteredEmailResponseDto ").append("[]");
        return builder.toString();
    }
}
