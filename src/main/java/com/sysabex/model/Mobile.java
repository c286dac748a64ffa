/*
 * Holds one tracked vehicle read from JSON by Jackson and used as a map cluster item. Fields
 * marked JsonProperty come from the payload, and JsonIgnore fields hold client-side map state:
 * marker options, selection, the point flag and two lazily built caches. Title and snippet come
 * from the alias for vehicles, or from the marker options when the item is flagged as a point.
 * Group lookups read the shared Config.groupList, so that list must be filled before
 * getMobileGroup is called.
 */
package com.sysabex.model;

import android.os.Build;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.sysabex.adapter.StreamUtil;
import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements ClusterItem so the clustering library can read getPosition, getTitle, getSnippet and
 * getZIndex.
 */
public class Mobile implements ClusterItem {
	@JsonProperty("mobile")
	private long mobile = 0;
	@JsonProperty("alias")
	private String alias = "";
	@JsonProperty("driverInfo")
	private String driverInfo = "";
	@JsonProperty("posSpeed")
	private float posSpeed = 0.0f;
	@JsonProperty("posLatitude")
	private float posLatitude = 0.0f;
	@JsonProperty("posLongitude")
	private float posLongitude = 0.0f;
	@JsonProperty("addr2")
	private String addr2 = "";
	@JsonProperty("lbsLocation")
	private String lbsLocation = "";
	@JsonProperty("posTimestampStrtime")
	private String posTimestampStrtime;
	@JsonProperty("iconUri")
	private String iconUri = "";
	@JsonProperty("totalDistanceTravelled")
	private float totalDistanceTravelled = 0.0f;
	@JsonProperty("mobileStatus")
	private int mobileStatus = 0;
	/**
	 * Marker options attached after loading; getAlias falls back to their title, and point items
	 * read their title and snippet from them.
	 */
	@JsonIgnore
	private MarkerOptions options;
	@JsonIgnore
	private boolean isSelected = false;
	/**
	 * Cached on the first getPosition call; the coordinate setters do not clear it, so later
	 * latitude or longitude changes are not reflected once it is built.
	 */
	@JsonIgnore
	private LatLng position = null;
	/**
	 * Boxed flag; true switches getTitle and getSnippet from the alias to the marker options.
	 */
	@JsonIgnore
	private Boolean isPoint = false;
	private String groupname = "";
	@JsonProperty("vehicleGroups")
	private String vehicleGroups = "";
	/**
	 * Filled lazily from vehicleGroups by getVehicleGroupList; setVehicleGroups does not reset it.
	 */
	@JsonIgnore
	private List<String> vehicleGroupList = null;

	public static final int MOBILE_STATUS_ALL = 40;
	public static final int MOBILE_STATUS_MOVING = 41;
	public static final int MOBILE_STATUS_ROLANTED = 42;
	public static final int MOBILE_STATUS_STABLE = 43;
	public static final int MOBILE_STATUS_PASSIVE = 44;

	/**
	 * Static form of the membership test that delegates to Group.contains on the given group, so a
	 * null group throws.
	 */
	public static boolean isMemberOf(Group group, Mobile item) {
		return item.isInGroup(group);
	}

	private boolean isInGroup(Group group) {
		return group.contains(this);
	}

	public String getAddr2() {
		String s;
		if (Config.isNotNull(addr2))
			s = addr2;
		else
			s = "";
		return s;
	}

	public String getAlias() {
		String s;
		if (Config.isNotNull(alias)) {
			s = alias;
		} else {
			// fall back to the marker title when no alias is set
			if (options != null && options.getTitle() != null) {
				s = options.getTitle();
			} else {
				s = "";
			}
		}
		return s;
	}

	/**
	 * Adds " - " and the driver info only when it passes Config.isNotNull; alias "Van 7" with
	 * driver info "D12" gives "Van 7 - D12", otherwise just the alias, which may itself come from
	 * the marker title.
	 */
	public String getAliasAndDriverInfo() {
		String s = getAlias();
		if (Config.isNotNull(getDriverInfo()))
			s += " - " + getDriverInfo();
		return s;
	}

	public String getDriverInfo() {
		String s;
		if (Config.isNotNull(driverInfo))
			s = driverInfo;
		else
			s = "";

		return s;
	}

	public String getGroupname() {
		String s;
		if (Config.isNotNull(groupname))
			s = groupname;
		else
			s = "";
		return s;
	}

	public String getIconUri() {
		return iconUri;
	}

	public String getLbsLocation() {
		String s;
		if (Config.isNotNull(lbsLocation))
			s = lbsLocation;
		else
			s = "";

		return s;
	}

	public long getMobile() {
		return mobile;
	}

	/**
	 * Finds the first group in Config.groupList that holds this mobile. From Android N on, it
	 * filters the list with a MobileGroupPredicate built from this item and 1, then unwraps the
	 * first match with StreamUtil.unwrapOrNull. Below N, it walks the list and stops at the first
	 * group whose contains accepts this item, and returns null if none does.
	 */
	public Group getMobileGroup() {
		Group g = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			g = (Group) StreamUtil.unwrapOrNull(Config.groupList.stream().filter(new MobileGroupPredicate(this, 1)).findFirst());
		} else {
			for (Group group : Config.groupList) {
				if (group.contains(this)) {
					g = group;
					break;
				}
			}
		}
		return g;
	}

	@Override
	public Float getZIndex() {
		return null;
	}

	/**
	 * Returns the int status widened to float, so 41 comes back as 41.0f.
	 */
	public float getMobileStatus() {
		return mobileStatus;
	}

	public MarkerOptions getOptions() {
		return options;
	}

	public Boolean getPoint() {
		return isPoint;
	}

	public float getPosLatitude() {
		return posLatitude;
	}

	public float getPosLongitude() {
		return posLongitude;
	}

	public float getPosSpeed() {
		return posSpeed;
	}

	public String getPosTimestampStrtime() {
		String s;
		if (Config.isNotNull(posTimestampStrtime))
			s = posTimestampStrtime;
		else
			s = "";
		return s;
	}

	@Override
	public LatLng getPosition() {
		// Built once from the float coordinates widened to double; 41.0f and 29.0f give
		// LatLng(41.0, 29.0).
		if (position == null) {
			position = new LatLng(getPosLatitude(), getPosLongitude());
		}
		return position;
	}

	/**
	 * For points, options must be set before this is called, or options.getSnippet() throws. Null text
	 * becomes "".
	 */
	@Override
	public String getSnippet() {
		String snippet;
        // isPoint is unboxed here, so after setPoint(null) this line throws a
        // NullPointerException; getTitle unboxes it the same way.
        if (!isPoint) {
            snippet = alias;
        } else {
            snippet = options.getSnippet();
        }
		if (!Config.isNotNull(snippet)) {
			snippet = "";
		}
		return snippet;
	}
	/**
	 * Same rule as getSnippet, but it reads the marker title.
	 */
	@Override
	public String getTitle() {
		String title;
        if (!isPoint) {
            title = alias;
        } else {
            title = options.getTitle();
        }
		if (!Config.isNotNull(title)) {
			title = "";
		}
		return title;
	}

	public float getTotalDistanceTravelled() {
		return totalDistanceTravelled;
	}

	/**
	 * Splits on commas once and caches the result: "A,B" gives [A, B], and so does "A,B," because
	 * split drops trailing empty strings. The cached list comes from Arrays.asList and is
	 * fixed-size, so add or remove on it throws. When vehicleGroups fails Config.isNotNull, each
	 * call returns a fresh empty ArrayList and nothing is cached.
	 */
	public List<String> getVehicleGroupList() {
		if (vehicleGroupList == null && Config.isNotNull(vehicleGroups)) {
			this.vehicleGroupList = Arrays.asList(vehicleGroups.split(","));
		}
		return vehicleGroupList == null ? new ArrayList<String>() : vehicleGroupList;
	}

	public String getVehicleGroups() {
		return vehicleGroups;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setAddr2(String addr2) {
		this.addr2 = addr2;
	}

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

	public void setLbsLocation(String lbsLocation) {
		this.lbsLocation = lbsLocation;
	}

	public void setMobile(long mobile) {
		this.mobile = mobile;
	}

	public void setMobileStatus(int mobileStatus) {
		this.mobileStatus = mobileStatus;
	}

	public void setOptions(MarkerOptions options) {
		this.options = options;
	}

	public void setPoint(Boolean isPoint) {
		this.isPoint = isPoint;
	}

	public void setPosLatitude(float posLatitude) {
		this.posLatitude = posLatitude;
	}

	public void setPosLongitude(float posLongitude) {
		this.posLongitude = posLongitude;
	}

	public void setPosSpeed(float posSpeed) {
		this.posSpeed = posSpeed;
	}

	public void setPosTimestampStrtime(String posTimestampStrtime) {
		this.posTimestampStrtime = posTimestampStrtime;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setTotalDistanceTravelled(float totalDistanceTravelled) {
		this.totalDistanceTravelled = totalDistanceTravelled;
	}

	public void setVehicleGroups(String vehicleGroups) {
		this.vehicleGroups = vehicleGroups;
	}
}
