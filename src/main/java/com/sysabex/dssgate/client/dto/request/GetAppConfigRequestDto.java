/*
 * Carries the app-configuration request: app and device identity, client version, a SIM flag,
 * language, action type and native type. AuthorizeRequestDto builds it by copying its own fields
 * but never sets actionType, so that field stays null unless a caller sets it afterwards.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;
import com.sysabex.dssgate.client.model.ActionType;
import com.sysabex.dssgate.client.model.DGLanguage;
import com.sysabex.dssgate.client.model.NativeType;

public class GetAppConfigRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = 4344643995184656615L;

	private Integer appId;
	private String deviceId;
	private String clientVersion;
	/**
	 * A primitive, so it is false until set, while the authorization request starts this flag as
	 * true.
	 */
	private boolean sysabexSim;
	/**
	 * Already a DGLanguage; the string-to-enum check runs before this object is filled.
	 */
	private DGLanguage language;
	/**
	 * Printed by toString but not filled by the authorization request's builder.
	 */
	private ActionType actionType;
	private NativeType nativeType;

	public GetAppConfigRequestDto() {
		super();
	}

	public ActionType getActionType() {
		return actionType;
	}

	public Integer getAppId() {
		return appId;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public DGLanguage getLanguage() {
		return language;
	}

	public NativeType getNativeType() {
		return nativeType;
	}

	public boolean isSysabexSim() {
		return sysabexSim;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLanguage(DGLanguage language) {
		this.language = language;		
	}

	public void setNativeType(NativeType nativeType) {
		this.nativeType = nativeType;
	}

	public void setSysabexSim(boolean sysabexSim) {
		this.sysabexSim = sysabexSim;
	}

	@Override
	public String toString() {
		return "GetAppConfigRequestDto [appId=" + getAppId() + ",deviceId=" + deviceId + ",clientVersion="
				+ clientVersion + ",sysabexSim=" + sysabexSim + ",language=" + language + ",actionType=" + actionType
				+ ",nativeType=" + nativeType + "]";
	}

}
