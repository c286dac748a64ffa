/*
 * Holds the parameters of an authorization call and builds two follow-up requests from them.
 * getGetAppConfigRequestDto() copies the app, device and client identity, and
 * getStartLoginRequestDto() copies the login-mode flags and the secrets. setEnumLanguage turns the
 * raw language string into a DGLanguage. It must run before the app-config request is built,
 * because that request copies the converted value, not the string. Each build method makes a new
 * object from the current field values, so later changes here do not reach requests that were
 * already built.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;
import com.sysabex.dssgate.client.model.DGLanguage;
import com.sysabex.dssgate.client.model.NativeType;

/**
 * Authorization request. Its defaults are native type WEB, client version "1.0.0", sysabexSim
 * true, all disable flags false, and an empty state.
 */
public class AuthorizeRequestDto extends BaseRequestDto {
	private static final long serialVersionUID = 5070566232122320146L;

	private Integer appId;

	private String language;
	
	/**
	 * Set only by setEnumLanguage; it stays null until that method runs.
	 */
	private DGLanguage enumLanguage;

	private String deviceId;

	private NativeType nativeType = NativeType.WEB;

	private String clientVersion = "1.0.0";

	/**
	 * These boxed flags start with values and are assigned here only through primitive setters, so
	 * the unboxing boolean getters never get null from this class's own code.
	 */
	private Boolean sysabexSim = true;

	private Boolean disableCellLogin = false;

	private Boolean autoLoginOnly = false;
	
	private Boolean disableAutoLogin = false;
	
	private String serviceRedirectUrl;
	
	private String state = "";

	/**
	 * Copied into the start-login request and masked in toString.
	 */
	private String clientSecret;

	private String transferToken;

	private String demoFlow;

	public AuthorizeRequestDto() {
		super();
	}

	public Integer getAppId() {
		return appId;
	}

	public String getClientSecret() {
		return clientSecret;
	}


	public String getClientVersion() {
		return clientVersion;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public DGLanguage getEnumLanguage() {
		return enumLanguage;
	}

	/**
	 * Leaves actionType unset. The language copied is enumLanguage, so if setEnumLanguage has not
	 * run, the new request gets a null language.
	 */
	public GetAppConfigRequestDto getGetAppConfigRequestDto() {
		GetAppConfigRequestDto getAppConfigRequestDto = new GetAppConfigRequestDto();
		getAppConfigRequestDto.setAppId(this.getAppId());
		getAppConfigRequestDto.setDeviceId(this.getDeviceId());
		getAppConfigRequestDto.setLanguage(this.getEnumLanguage());
		getAppConfigRequestDto.setNativeType(this.getNativeType());
		getAppConfigRequestDto.setClientVersion(this.getClientVersion());
		getAppConfigRequestDto.setSysabexSim(this.isSysabexSim());
		return getAppConfigRequestDto;
	}

	public String getLanguage() {
		return language;
	}

	public NativeType getNativeType() {
		return nativeType;
	}

	public String getServiceRedirectUrl() {
		return serviceRedirectUrl;
	}

	/**
	 * Copies the three login-mode flags plus clientSecret and transferToken. App id, device and
	 * language are not copied into this request.
	 */
	public StartLoginRequestDto getStartLoginRequestDto() {
		StartLoginRequestDto startLoginRequestDto = new StartLoginRequestDto();
		startLoginRequestDto.setDisableCellLogin(this.isDisableCellLogin());
		startLoginRequestDto.setAutoLoginOnly(this.isAutoLoginOnly());
		startLoginRequestDto.setDisableAutoLogin(this.isDisableAutoLogin());
		startLoginRequestDto.setClientSecret(this.getClientSecret());
		startLoginRequestDto.setTransferToken(this.getTransferToken());
		return startLoginRequestDto;
	}

	public String getState() {
		return state;
	}

	public String getTransferToken() {
		return transferToken;
	}

	public boolean isAutoLoginOnly() {
		return autoLoginOnly;
	}

	public boolean isDisableAutoLogin() {
		return disableAutoLogin;
	}

	public boolean isDisableCellLogin() {
		return disableCellLogin;
	}

	public boolean isSysabexSim() {
		return sysabexSim;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public void setAutoLoginOnly(boolean autoLoginOnly) {
		this.autoLoginOnly = autoLoginOnly;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDisableAutoLogin(boolean disableAutoLogin) {
		this.disableAutoLogin = disableAutoLogin;
	}

	public void setDisableCellLogin(boolean disableCellLogin) {
		this.disableCellLogin = disableCellLogin;
	}
	
	/*
	 * Uses the upper-cased language field (ex. tr --> TR) if it is in the enabled list,
	 * otherwise falls back to the given default.
	 */
	public void setEnumLanguage(DGLanguage defaultLanguage, String enabledLanguageList) {
		// Throws NullPointerException if language was never set. The membership check matches
		// whole comma-separated entries, so "R" does not pass for a list of "TR,EN".
		String upperCaseLanguage = this.language.trim().toUpperCase();
		// check eligible language
		if (("," + enabledLanguageList.replaceAll("\\s", "") + ",").contains("," + upperCaseLanguage + ",")) {
			// Example: language " tr " and list "TR, EN" become "TR" and ",TR,EN,". That string
			// contains ",TR,", so the lookup runs with TR.
			this.enumLanguage = DGLanguage.lookupByName(upperCaseLanguage);
		} else {
			// Example: "de" becomes ",DE,", which is not in ",TR,EN,", so the default is stored. A
			// null enabled list throws NullPointerException at the check, before either branch
			// runs.
			this.enumLanguage = defaultLanguage;
		}
		
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setNativeType(NativeType nativeType) {
		this.nativeType = nativeType;
	}

	public void setServiceRedirectUrl(String serviceRedirectUrl) {
		this.serviceRedirectUrl = serviceRedirectUrl;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTransferToken(String transferToken) {
		this.transferToken = transferToken;
	}

	public String getDemoFlow() {
		return demoFlow;
	}

	public void setDemoFlow(String demoFlow) {
		this.demoFlow = demoFlow;
	}

	public void setSysabexSim(boolean sysabexSim) {
		this.sysabexSim = sysabexSim;
	}

	/**
	 * An unset secret prints as null and a set one as ****, so logs show whether it was present.
	 * state and serviceRedirectUrl print in full. enumLanguage and demoFlow are not printed.
	 */
	@Override
	public String toString() {
		// This output masks clientSecret and transferToken.
		return "AuthorizeRequestDto [appId=" + appId + ", deviceId=" + deviceId + ", language=" + language
				+ ", nativeType=" + nativeType + ", clientVersion=" + clientVersion + ", sysabexSim=" + sysabexSim
				+ ", disableCellLogin=" + disableCellLogin + ", autoLoginOnly=" + autoLoginOnly + ", disableAutoLogin="
				+ disableAutoLogin + ", clientSecret=" + (clientSecret == null ? null : "****") + ", transferToken="
				+ (transferToken == null ? null : "****")
				+ ", serviceRedirectUrl=" + serviceRedirectUrl + ", state=" + state + "]";
	}

}
