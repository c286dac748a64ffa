/*
 * Describes one account entry: id, list order, masked email and msisdn, and flags for whether
 * login is needed and whether the account can be removed. Fields marked @JsonIgnore are left out
 * when Jackson reads or writes JSON. Those are the service id, region code id, cell-login flag,
 * raw msisdn and account id. Only the id, order, masked values and the two flags cross JSON, while
 * the ignored fields are still set and read through the setters and getters in Java code.
 */
package com.sysabex.dssgate.client.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.sysabex.dssgate.client.dto.base.BaseDto;

public class Account extends BaseDto {
    private static final long serialVersionUID = -5591282558799334772L;
    private long id;
    /**
     * Jackson skips this property in both directions, so a JSON payload cannot set it and a
     * serialized account never shows it.
     */
    @JsonIgnore
    private long serviceId;
    @JsonIgnore
    private int regionCodeId;
    /**
     * Stored exactly as given; this class does no sorting, range checks or uniqueness checks on
     * it.
     */
    private int order;

    @JsonIgnore
    private boolean cellLogin;
    @JsonIgnore
    private String msisdn;
    @JsonIgnore
    private String accountId;
    /**
     * The masked values are set on their own and are not derived here from msisdn or any email
     * field. Callers must keep them consistent with the raw data.
     */
    private String maskedEmail;
    private String maskedMsisdn;
    private boolean loginRequired;

    private boolean removable;

    public String getAccountId() {
        return accountId;
    }

    public long getId() {
        return id;
    }

    public String getMaskedEmail() {
        return maskedEmail;
    }

    public String getMaskedMsisdn() {
        return maskedMsisdn;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public int getOrder() {
        return order;
    }

    public int getRegionCodeId() {
        return regionCodeId;
    }

    public long getServiceId() {
        return serviceId;
    }

    public boolean isCellLogin() {
        return cellLogin;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCellLogin(boolean cellLogin) {
        this.cellLogin = cellLogin;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public void setMaskedEmail(String maskedEmail) {
        this.maskedEmail = maskedEmail;
    }

    public void setMaskedMsisdn(String maskedMsisdn) {
        this.maskedMsisdn = maskedMsisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setRegionCodeId(int regionCodeId) {
        this.regionCodeId = regionCodeId;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The summary includes maskedMsisdn but leaves out the raw msisdn, accountId, maskedEmail
        // and order. Null strings print as the text null.
        builder.append("Account [");
        builder.append("id=").append(getId());
        builder.append(" ,serviceId=").append(serviceId);
        builder.append(" ,regionCodeId=").append(regionCodeId);
        builder.append(" ,maskedMsisdn=").append(maskedMsisdn);
        builder.append(" , loginRequired=").append(loginRequired);
        builder.append(" , cellLogin=").append(cellLogin);
        builder.append(" , removable=").append(removable);
        builder.append("]");
        return builder.toString();
    }
}
