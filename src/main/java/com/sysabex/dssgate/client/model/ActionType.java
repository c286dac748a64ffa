/*
 * Names four actions: login, account switch, registration and MC login.
 */
package com.sysabex.dssgate.client.model;

public enum ActionType {
    LOGIN, SWITCH_ACCOUNT, REGISTER, MC_LOGIN
}
