/*
 * The Huifu payment channel, registered as the Spring bean "HUIFU". All shared dependencies and
 * state belong to PaymentProviderAbstract. This class fills in three things the base class asks
 * for: its own logger, its channel name, and the balance-pay transfer call. That transfer hands
 * the caller's parameter map to the Huifu V2 API under the YEPAY business code and returns the API
 * response map unchanged.
 */
package com.alneza.payment.impls;

import com.alneza.bcx.cores.components.JsonProvider;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.utils.RedisUtil;
import com.alneza.payment.mappers.PaymentTransactionMapper;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.huifu.constants.HFBusiCode;
import com.alneza.service.huifu.v2.V2ApiRequest;
import com.alneza.service.service.CommonWalletService;
import com.alneza.service.service.SystemConfigService;

import java.util.Map;

import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 汇付支付接口实现
 */

@Component("HUIFU")
public class PaymentProviderImpl_HF extends PaymentProviderAbstract {
    private static final Logger logger = LoggerFactory.getLogger(PaymentProviderImpl_HF.class);
    public PaymentProviderImpl_HF(RedisUtil redisUtil,
                                  RedissonClient redissonClient,
                                  SystemConfigService systemConfigService,
                                  HuifuWalletAccountDao huifuWalletAccountDao,
                                  HuifuWalletTradeDao huifuWalletTradeDao,
                                  TransactionTemplate transactionTemplate,
                                  CommonWalletService commonWalletService,
                                  JsonProvider jsonProvider,
                                  PaymentTransactionMapper transactionMapper) {
        // The dependencies are passed to the base class unchanged; this subclass keeps no fields
        // of its own apart from the logger.
        super(redisUtil, redissonClient, systemConfigService, huifuWalletAccountDao, huifuWalletTradeDao, transactionTemplate, commonWalletService, jsonProvider, transactionMapper);
    }

    @Override
    protected Logger getLogger() {
        // Handing this logger to the base class makes its shared log lines appear under this
        // class's name.
        return logger;
    }


    @Override
    protected Map<String, Object> doYePayTransfer(Map<String, Object> params) {
        try {
            // The response map is returned as the API gives it, with no status check here.
            return V2ApiRequest.api(HFBusiCode.YEPAY, params);

        } catch (Exception e) {
            // Any failure in the call is rethrown as CrmebWalletException carrying only the
            // original message; the original exception is not attached as a cause.
            throw new CrmebWalletException(e.getMessage());
        }
    }

    @Override
    public String getChannelName() {
        // The name comes from PaymentChannel.HUIFU, so the two stay in step if that enum changes.
        return PaymentChannel.HUIFU.getName();
    }
}
