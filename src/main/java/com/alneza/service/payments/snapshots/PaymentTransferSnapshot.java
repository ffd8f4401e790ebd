/*
 * Collects, for one transfer command, the resolved payee and platform accounts together with the
 * derived fee, locked amount and trade type. create sets only the command, and every other field
 * starts null.
 */
package com.alneza.service.payments.snapshots;

import com.alneza.service.payments.commands.CreateTransferCommand;

import lombok.Data;

/**
 * 一次转账校验后的账户与金额
 */
@Data
public class PaymentTransferSnapshot {

    private CreateTransferCommand command;

    /** 平台费交易的金额 */
    private String platAmount;

    /** 入账方留存(冻结)的金额 */
    private String lockAmount;

    private String tradeType;

    private String inAccountUniId;

    private String inWalletAccountNo;

    private String platAccountUniId;

    private String platWalletAccountNo;

    private String comment;

    public static PaymentTransferSnapshot create(CreateTransferCommand command) {
        PaymentTransferSnapshot snapshot = new PaymentTransferSnapshot();
        snapshot.setCommand(command);
        return snapshot;
    }
}
