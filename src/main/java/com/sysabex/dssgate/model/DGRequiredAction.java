/*
 * Plain enum of five required-action constants, carrying no fields or behavior.
 */
package com.sysabex.dssgate.model;

public enum DGRequiredAction {
    LOGIN_REGISTERREQUIRED,
    DIGITAL_ID_VERIFY_EMAIL_WARN,
    DIGITAL_ID_VERIFY_EMAIL_ERROR,
    DIGITAL_ID_REGISTERREQUIRED,
    FORGOTPASSWORD_REGISTERREQUIRED
}
