/*
 * Serializable result of a gateway operation, made of a DGResultType, a detail message and an
 * optional login token.
 */
package com.sysabex.dssgate.model.result;

import java.io.Serializable;

public class DGResult implements Serializable {
    private String detailMessage;
    private String loginToken;
    private DGResultType dgResultType;

    /**
     * The message is the type's default; for example, SUCCESS_NO_LOGIN gives "No Login Info
     * Found". loginToken stays null.
     */
    public DGResult(DGResultType dgResultType) {
        this.dgResultType = dgResultType;
        this.detailMessage = dgResultType.getResultMessage();
    }

    /**
     * The given message replaces the type's default, and loginToken stays null.
     */
    public DGResult(DGResultType dgResultType, String detailMessage) {
        this.dgResultType = dgResultType;
        this.detailMessage = detailMessage;
    }

    /**
     * Only constructor that sets loginToken; the String-first argument order tells it apart from
     * the message constructor.
     */
    public DGResult(String loginToken, DGResultType dgResultType) {
        this.loginToken = loginToken;
        this.dgResultType = dgResultType;
        this.detailMessage = dgResultType.getResultMessage();
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    public DGResultType getDgResultType() {
        return dgResultType;
    }

    public String getLoginToken() {
        return loginToken;
    }

    @Override
    public String toString() {
        return "DGResult{" +
                "loginToken='" + loginToken + '\'' +
                ", dgResultType=" + dgResultType +
                ", detailMessage='" + detailMessage + '\'' +
                '}';
    }
}
