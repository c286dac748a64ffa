/*
 * Response DTO carrying a list of app test entries and a description beside the base response
 * fields. The JsonPropertyOrder annotation makes Jackson write resultStatus, then description,
 * then appTestList.
 */
package com.sysabex.dssgate.client.dto.response;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.sysabex.dssgate.client.dto.base.BaseResponseDto;
import com.sysabex.dssgate.client.dto.card.AppTestDto;

import java.util.ArrayList;
import java.util.List;

//Dto
@JsonPropertyOrder({ "resultStatus", "description","appTestList" })
public class AppTestResponseDto extends BaseResponseDto {
	
	// Starts as an empty list, so toString can iterate it before any set call. If setAppTestList
	// passes null, the loop in toString throws NullPointerException.
	private List<AppTestDto> appTestList = new ArrayList<AppTestDto>(); 
	private String description;

	/**
	 * @return the appTestList
	 */
	public List<AppTestDto> getAppTestList() {
		return appTestList;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param appTestList the appTestList to set
	 */
	public void setAppTestList(List<AppTestDto> appTestList) {
		this.appTestList = appTestList;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AppTestResponseDto [appTestList=");
		// Each entry's toString is appended back to back with no separator. An empty list gives
		// "appTestList=" followed directly by ", description=".
		for (AppTestDto dto : appTestList) {
			sb.append(dto.toString());
		}
		sb.append(", description=").append(description).append("]");
		return sb.toString();
	}
}
