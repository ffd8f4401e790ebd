/*
 * Unchecked exception for core business failures, with a message and, optionally, the underlying
 * cause.
 */
package com.alneza.bcx.cores.exceptions;

/**
 * 核心业务异常
 */
public class BadCoreException extends RuntimeException {

    public BadCoreException(String message) {
        super(message);
    }

    public BadCoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
