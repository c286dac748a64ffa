/*
 * Fixed result categories, each pairing a numeric code with a default message that DGResult
 * copies.
 */
package com.sysabex.dssgate.model.result;

public enum DGResultType {
    /**
     * Codes step by 100: 0 and 100 are success constants, and 200 and up are errors.
     */
    SUCCESS_LOGIN(0, "Login Successful"),
    SUCCESS_NO_LOGIN(100, "No Login Info Found"),
    ERROR_USER_QUIT(200, "User quit"),
    ERROR_SESSION_LOST(300, "Session lost"),
    ERROR_APPLICATON(400, "Application error");

    private String resultMessage;
    private Integer resultCode;

    DGResultType(Integer resultCode, String resultMessage) {
        this.resultMessage = resultMessage;
        this.resultCode = resultCode;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * Prints the message and code, not the constant name, so use name() where the identifier is
     * needed.
     */
    @Override
    public String toString() {
        return "DGResultType{" +
                "resultMessage='" + resultMessage + '\'' +
                ", resultCode=" + resultCode +
                '}';
    }
}
