/*
 * Unchecked exception whose message reports a wallet payment failure; the tests compare that
 * message exactly.
 */
package com.alneza.common.exception;

/**
 * 钱包业务异常
 */
public class CrmebWalletException extends RuntimeException {

    public CrmebWalletException(String message) {
        super(message);
    }
}
