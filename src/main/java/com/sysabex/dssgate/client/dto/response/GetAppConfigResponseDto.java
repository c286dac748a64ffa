/*
 * Response carrying client app settings: a default region, an old chain id, four boolean switches,
 * a string-to-string map and a list of region codes. The collections start empty, the ints start
 * at 0 and the flags start at false until the setters fill them. toString reports the scalar
 * fields and only the size of the region list, and it leaves out configMap.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;
import com.sysabex.dssgate.client.model.RegionCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetAppConfigResponseDto extends BaseResponseDto {

	private static final long serialVersionUID = 2793089321779670109L;

	private int defaultRegion;
	private int oldChainId;

	private boolean showRegion;
	private boolean showRegister;
	private boolean rememberMeChecked;
	private boolean registerEmailOptional;

	/**
	 * Starts as an empty HashMap, so getConfigMap returns a usable map before any setConfigMap
	 * call. The setter can still replace it with null or with a shared map.
	 */
	private Map<String, String> configMap = new HashMap<String, String>();
	/**
	 * Also starts empty. A later setRegionCodeList(null) is the case that the null branch in
	 * toString handles.
	 */
	private List<RegionCode> regionCodeList = new ArrayList<RegionCode>();

	public Map<String, String> getConfigMap() {
		return configMap;
	}

	public int getDefaultRegion() {
		return defaultRegion;
	}

	public int getOldChainId() {
		return oldChainId;
	}

	public List<RegionCode> getRegionCodeList() {
		return regionCodeList;
	}

	public boolean isRegisterEmailOptional() {
		return registerEmailOptional;
	}

	public boolean isRememberMeChecked() {
		return rememberMeChecked;
	}

	public boolean isShowRegion() {
		return showRegion;
	}

	public boolean isShowRegister() {
		return showRegister;
	}

	public void setConfigMap(Map<String, String> configMap) {
		this.configMap = configMap;
	}

	public void setDefaultRegion(int defaultRegion) {
		this.defaultRegion = defaultRegion;
	}

	public void setOldChainId(int oldChainId) {
		this.oldChainId = oldChainId;
	}

	public void setRegionCodeList(List<RegionCode> regionCodeList) {
		this.regionCodeList = regionCodeList;
	}

	public void setRegisterEmailOptional(boolean registerEmailOptional) {
		this.registerEmailOptional = registerEmailOptional;
	}

	public void setRememberMeChecked(boolean rememberMeChecked) {
		this.rememberMeChecked = rememberMeChecked;
	}

	public void setShowRegion(boolean showRegion) {
		this.showRegion = showRegion;
	}

	public void setShowRegister(boolean showRegister) {
		this.showRegister = showRegister;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("GetAppConfigResponseDto [");

		sb.append("showRegion=");
		// Reads showRegion through its getter, while the other fields are read directly; here both
		// give the same value.
		sb.append(isShowRegion());

		sb.append(", showRegister=");
		sb.append(showRegister);

		sb.append(", rememberMeChecked=");
		sb.append(rememberMeChecked);

		sb.append(", defaultRegion=");
		sb.append(defaultRegion);

		sb.append(", oldChainId=");
		sb.append(oldChainId);

		sb.append(", registerEmailOptional=");
		sb.append(registerEmailOptional);

		// When the list is null, a fixed text takes the place of the size. Otherwise only the
		// count is shown, so three regions end the output with ", regionCodeList size=3]".
		if (regionCodeList == null) {
			sb.append("regionCodeList is  null");
		} else {
			sb.append(", regionCodeList size=");
			sb.append(regionCodeList.size());
		}

		sb.append("]");

		return sb.toString();
	}
}
