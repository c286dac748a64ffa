/*
 * Response carrying a list of PropertyValuePair entries beside the base state.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

import java.util.List;

public  class GetInstanceInfoResponseDto extends BaseResponseDto {
	private static final long serialVersionUID = -8225307161053053674L;

	/**
	 * Has no initializer, so it is null until setPropertyList runs. toString then prints
	 * "propertyList=null", because StringBuilder.append writes a null reference as "null".
	 */
	private List<PropertyValuePair> propertyList;

	/**
	 * @return the propertyList
	 */
	public List<PropertyValuePair> getPropertyList() {
		return propertyList;
	}

	/**
	 * @param propertyList
	 *            the propertyList to set
	 */
	public void setPropertyList(List<PropertyValuePair> propertyList) {
		this.propertyList = propertyList;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("GetInstanceInfoResponseDto [");
		sb.append("propertyList=");
		sb.append(propertyList);
		sb.append("]");
		return sb.toString();
	}

}
