/*
 * Checked exception carrying a DGExceptionType; the type's toString becomes the exception message.
 */
package com.sysabex.dssgate.model.exception;

public class DGException extends Exception {
    DGExceptionType dgExceptionType;

    /**
     * A null type throws NullPointerException from the toString call.
     */
    public DGException(DGExceptionType dgExceptionType) {
        super(dgExceptionType.toString());
        this.dgExceptionType = dgExceptionType;
    }

    public DGExceptionType getDgExceptionType() {
        return dgExceptionType;
    }
}
