/*
 * Mutable user profile whose string getters mostly return an empty string when Config.isNotNull
 * rejects a field. getCompanyDesc falls back to company, and getFirstLastName builds a display
 * name from uname and usurname, with username as a fallback. customerId and userPosition are
 * returned exactly as stored, without this substitution.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

public class User {
	private String email = "";
	private String msisdn = "";
	private String uname = "";
	private String username = "";
	private String usurname = "";
	/**
	 * Unlike most fields, company starts as null and language does too, so their getters rely on
	 * the fallback until they are set.
	 */
	private String company;
	private String companyDesc = "";
	private long privilege = 0;
	private String language;
	private int rightgeo = 0;
	private String customerId = "";
	private String userPosition = "";

	public String getCompany() {
		return Config.isNotNull(this.company) ? this.company : "";
	}

	public String getCompanyDesc() {
		// Falls back in order: companyDesc, then company, then an empty string.
		return Config.isNotNull(this.companyDesc) ? this.companyDesc : (Config.isNotNull(this.company) ? this.company : "");
	}
	
	public String getEmail() {
		return Config.isNotNull(this.email) ? this.email : "";
	}
	
	/**
	 * For uname "Ana" and usurname "Ruiz" this gives "Ana Ruiz". If usurname is rejected it gives
	 * "Ana " with the trailing space kept. username is used only when the combined string itself
	 * fails Config.isNotNull.
	 */
	public String getFirstLastName() {
		String str = "";
		if (Config.isNotNull(this.uname)) {
			str = this.uname;
		}
		// The space is added before it is known whether a surname follows, which is why a lone
		// first name keeps a trailing space.
		if (Config.isNotNull(str)) {
			str += " ";
		}
		if (Config.isNotNull(this.usurname)) {
			str+= this.usurname;
		}
		if (Config.isNotNull(str)) {
			return str;
		}
		if (Config.isNotNull(this.username)) {
			return this.username;
		}
		return "";
	}
	
	public String getLanguage() {
		return Config.isNotNull(this.language) ? this.language : "";
	}

	public String getMsisdn() {
		return Config.isNotNull(this.msisdn) ? this.msisdn : "";
	}

	public String getCustomerId() {
		return this.customerId;
	}

	public String getUserPosition() {
		return this.userPosition;
	}

	public long getPrivilege() {
		return this.privilege;
	}

	public int getRightGeo() {
		return this.rightgeo;
	}
	
	public Boolean getRightGeoBool() {
		// Only the value 1 maps to true, and any other rightgeo value, including the default 0,
		// gives false.
		return this.rightgeo == 1;
	}

	public String getUname() {
		return Config.isNotNull(this.uname) ? this.uname : "";
	}

	public String getUsername() {
		return Config.isNotNull(this.username) ? this.username : "";
	}

	public String getUsurname() {
		return Config.isNotNull(this.usurname) ? this.usurname : "";
	}

	public void setCompany(String company) {
		this.company = company;
	}
	
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setUserPosition(String userPosition) {
		this.userPosition = userPosition;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setPrivilege(long privilege) {
		this.privilege = privilege;
	}

	public void setRightgeo(int rightgeo) {
		this.rightgeo = rightgeo;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUsurname(String usurname) {
		this.usurname = usurname;
	}
}
