/*
 * Unchecked exception whose only payload is an ErrorEnum; no message or cause is passed to
 * RuntimeException.
 */
package com.tormeria.dfs.exception;

import com.tormeria.dfs.enums.ErrorEnum;

public class DfsCustomRuntimeException  extends RuntimeException{
    private ErrorEnum errorEnum;


    public ErrorEnum getErrorEnum() {
        return errorEnum;
    }

    public DfsCustomRuntimeException(ErrorEnum errorEnum) {
        this.errorEnum = errorEnum;
    }

}
