/*
 * Carries the result of validating a login token: subscriber number, email, login type, account
 * id, region and country codes, and a raw JSON user-info tree. Setters fill the fields, getters
 * read them, and toString gives a one-line summary. The class declares no logic or checks, so any
 * field may be null.
 */
package com.sysabex.dssgate.client.dto.response;

import com.fasterxml.jackson.databind.JsonNode;
import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

public class ValidateLoginTokenResponseDto extends BaseResponseDto {
    private static final long serialVersionUID = -1699223853913536867L;

    private String msisdn;
    private String email;
    private String loginType;
    private String accountId;
    private String regionCode;
    private String countryIsoCode;
    /**
     * Kept as an untyped Jackson tree, so this class does not fix the structure of the user info.
     * It is the only field that toString leaves out.
     */
    private JsonNode mobileConnectUserInfo;

    public String getAccountId() {
        return accountId;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }

    public String getEmail() {
        return email;
    }

    public String getLoginType() {
        return loginType;
    }

    public JsonNode getMobileConnectUserInfo() {
        return mobileConnectUserInfo;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCountryIsoCode(String countryIsoCode) {
        this.countryIsoCode = countryIsoCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setMobileConnectUserInfo(JsonNode mobileConnectUserInfo) {
        this.mobileConnectUserInfo = mobileConnectUserInfo;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each field is appended as it is, so a null field prints as the text null. For example, a
        // result with only msisdn set ends with
        // ",email=null,loginType=null,accountId=null,regionCode=null,countryIsoCode=null]".
        builder.append("ValidateLoginTokenResponseDto ");
        builder.append("[msisdn=").append(msisdn);
        builder.append(",email=").append(email);
        builder.append(",loginType=").append(loginType);
        builder.append(",accountId=").append(accountId);
        builder.append(",regionCode=").append(regionCode);
        builder.append(",countryIsoCode=").append(countryIsoCode);
        builder.append("]");
        return builder.toString();
    }
}
