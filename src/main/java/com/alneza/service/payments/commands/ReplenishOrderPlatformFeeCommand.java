/*
 * Lists the request serials of transactions whose platform fee still has to be paid, as the input
 * of the fee-replenishing dispatch.
 */
package com.alneza.service.payments.commands;

import java.util.Collection;

import lombok.Data;

/**
 * 补偿支付订单平台费
 */
@Data
public class ReplenishOrderPlatformFeeCommand {

    /** 待补偿交易的请求流水号 */
    private Collection<String> replenishTransactionIds;

    /**
     * The Lombok setter stores the given collection reference itself, without copying it.
     */
    public static ReplenishOrderPlatformFeeCommand create(Collection<String> replenishTransactionIds) {
        ReplenishOrderPlatformFeeCommand command = new ReplenishOrderPlatformFeeCommand();
        command.setReplenishTransactionIds(replenishTransactionIds);
        return command;
    }
}
