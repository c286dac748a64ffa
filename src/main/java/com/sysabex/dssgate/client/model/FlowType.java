/*
 * Lists the states a login flow can move through. Four predicates each test membership in a small
 * fixed set of these states, and the sets overlap, so one state can satisfy several of them.
 */
package com.sysabex.dssgate.client.model;

public enum FlowType {
    NONE, CONTINUE_LOGIN, SHOW_LOGIN_PAGE, SHOW_ACCOUNT_LIST, SHOW_DIGITAL_ID_ENTRY,
    SHOW_DIGITAL_ID_VERIFYEMAIL_ERROR, SHOW_DIGITAL_ID_VERIFYEMAIL_WARN,
    SHOW_DIGITAL_ID_REGISTERREQUIRED, SHOW_LOGIN_REGISTERREQUIRED, SHOW_REGISTER_PAGE, SHOW_MSISDN_LOGIN_REQUIRED, SHOW_GSM_ENTRY, SHOW_EMAIL_ENTRY,
    SHOW_PASSWORD_LOGIN,SHOW_PASSWORD_LOGIN_WITH_CAPTCHA, SHOW_MC_LOGIN, SHOW_MC_VERIFY, SHOW_OTP_ENTRY, SHOW_CHANGE_PASSWORD,SHOW_PASSWORD_RESET, SHOW_PASSWORD_RESET_START,SHOW_FORGOTPASSWORD_REGISTERREQUIRED, SHOW_SECURITY_QUESTION, SHOW_TERMS_AND_CONDITIONS,SHOW_UPDATE_MYINFO, SHOW_CHANGE_PASSWORD_WARNING, FATAL_ERROR, EXIT;

    /**
     * NONE counts here, and increaseTimeout matches this same set without NONE. So NONE carries a
     * token but does not trigger the timeout change.
     */
    public boolean hasDigitalIdLoginToken() {
        return this == NONE || this == SHOW_DIGITAL_ID_VERIFYEMAIL_WARN || this == SHOW_DIGITAL_ID_ENTRY;
    }

    public boolean increaseTimeout() {
        return this == SHOW_DIGITAL_ID_VERIFYEMAIL_WARN || this == SHOW_DIGITAL_ID_ENTRY;
    }

    /**
     * Matches both verify-email states. Only the warn state also satisfies hasDigitalIdLoginToken
     * and increaseTimeout.
     */
    public boolean putEmailForDigitalId() {
        return this == SHOW_DIGITAL_ID_VERIFYEMAIL_WARN || this == SHOW_DIGITAL_ID_VERIFYEMAIL_ERROR;
    }

    /**
     * Matches only the entry state, which also satisfies hasDigitalIdLoginToken and
     * increaseTimeout but not putEmailForDigitalId.
     */
    public boolean putMsisdnForDigitalId() {
        return this == SHOW_DIGITAL_ID_ENTRY;
    }

}
