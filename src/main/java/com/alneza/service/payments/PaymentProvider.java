/*
 * Contract each payment channel implements: transfer, or offlinePayPlatTransfer for offline
 * orders, sends money and returns the response with its trade snapshots; done then records the
 * trades and moves the platform fee; doForPlatformTransfer repeats only the fee step from a stored
 * snapshot.
 */
package com.alneza.service.payments;

import com.alneza.service.payments.commands.CreateTransferCommand;
import com.alneza.service.payments.commands.DonePaymentCommand;
import com.alneza.service.payments.results.PaymentCommandResult;
import com.alneza.service.payments.snapshots.PaymentTradeSnapshot;

import java.util.Collection;

/**
 * 支付渠道
 */
public interface PaymentProvider {

    /**
     * 线下支付的订单: 只转平台费
     */
    PaymentCommandResult offlinePayPlatTransfer(CreateTransferCommand command);

    /**
     * 付款方向收款方转账
     */
    PaymentCommandResult transfer(CreateTransferCommand command);

    /**
     * 记录交易, 更新交易状态, 然后转平台费
     */
    void done(DonePaymentCommand command, Collection<PaymentTradeSnapshot> paymentTradeSnapshots);

    /**
     * 按快照转平台费
     */
    void doForPlatformTransfer(PaymentTradeSnapshot platformSnapshot);

    String getChannelName();
}
