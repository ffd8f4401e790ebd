package com.alneza.service.payments;

import com.alneza.service.payments.commands.CreatePaymentCommand;
import com.alneza.service.payments.commands.ReplenishOrderPlatformFeeCommand;

/**
 * 钱包支付服务
 */
public interface WalletPaymentService {

    /**
     * 支付订单
     */
    boolean dispatch(CreatePaymentCommand command);

    /**
     * 补偿支付平台费
     */
    boolean dispatch(ReplenishOrderPlatformFeeCommand command);
}
