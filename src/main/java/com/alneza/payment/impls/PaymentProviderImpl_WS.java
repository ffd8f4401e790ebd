/*
 * The Wangshang payment channel, registered as the Spring bean "WANGSHANG" and built on the shared
 * PaymentProviderAbstract. A balance-pay transfer first sends the YEPAY call, then blocks in
 * getTransaction until the trade settles. getTransaction polls DKQUERY with the two sequence ids
 * taken from the transfer response until the state leaves DEALING. Only a settled, non-failed
 * trade lets the original YEPAY response reach the caller, so callers of the transfer wait up to
 * about ten seconds.
 */
package com.alneza.payment.impls;

import cn.hutool.core.thread.ThreadUtil;

import com.alneza.bcx.cores.components.JsonProvider;
import com.alneza.bcx.cores.constants.PaymentConstant;
import com.alneza.bcx.cores.exceptions.BadCoreException;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.utils.RedisUtil;
import com.alneza.payment.mappers.PaymentTransactionMapper;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.service.CommonWalletService;
import com.alneza.service.service.SystemConfigService;
import com.alneza.service.wangshang.api.WSApiRequest;
import com.alneza.service.wangshang.constants.WSBusiCode;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.StringUtils;

/**
 * 网商支付接口实现
 */
@Component("WANGSHANG")
public class PaymentProviderImpl_WS extends PaymentProviderAbstract {
    private static final Logger logger = LoggerFactory.getLogger(PaymentProviderImpl_WS.class);
    /**
     * DKQUERY 至多查询的次数 (每次间隔 100 ms, 共约 10 秒)
     */
    private static final int DKQUERY_MAX_ATTEMPTS = 100;
    public PaymentProviderImpl_WS(RedisUtil redisUtil,
                                  RedissonClient redissonClient,
                                  SystemConfigService systemConfigService,
                                  HuifuWalletAccountDao huifuWalletAccountDao,
                                  HuifuWalletTradeDao huifuWalletTradeDao,
                                  TransactionTemplate transactionTemplate,
                                  CommonWalletService commonWalletService,
                                  JsonProvider jsonProvider,
                                  PaymentTransactionMapper transactionMapper) {
        super(redisUtil, redissonClient, systemConfigService, huifuWalletAccountDao, huifuWalletTradeDao, transactionTemplate, commonWalletService, jsonProvider, transactionMapper);
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }

    @Override
    protected Map<String, Object> doYePayTransfer(Map<String, Object> params) {
        try {
            // The YEPAY response must carry both sequence ids; without them getTransaction throws
            // before any polling starts.
            Map<String, Object> response = WSApiRequest.api(WSBusiCode.YEPAY, params);
            // The two sequence ids are read from the transfer response; a missing one stays null.
            getTransaction(Objects.toString(response.get("hfSeqId"), null),
                    Objects.toString(response.get("reqSeqId"), null));
            // The DKQUERY result is dropped; the caller gets the YEPAY response, but only after
            // polling succeeded.
            return response;

        } catch (Exception e) {
            // This also catches the BadCoreException from getTransaction, turning it into
            // CrmebWalletException with its message only.
            throw new CrmebWalletException(e.getMessage());
        }
    }

    @Override
    public String getChannelName() {
        return PaymentChannel.WANGSHANG.getName();
    }

    /**
     * Polls DKQUERY every 100 ms and returns the first response whose state is not DEALING. Both
     * ids must be non-empty. A trade still DEALING after DKQUERY_MAX_ATTEMPTS queries, a FAIL or a
     * response without a state ends in an exception.
     */
    public Map<String, Object> getTransaction(String hfSeqId, String reqSeqId){
        // StringUtils.isEmpty treats both null and "" as missing.
        if(StringUtils.isEmpty(hfSeqId) || StringUtils.isEmpty(reqSeqId)){
            throw new BadCoreException(String.format("参数(hfSeqId=%s;reqSeqId=%s)异常", hfSeqId, reqSeqId));
        }
        // The request map holds just the two ids and is reused unchanged for every attempt.
        Map<String, Object> rqStatus = new HashMap<>();
        rqStatus.put("hfSeqId", hfSeqId);
        rqStatus.put("reqSeqId", reqSeqId);
        Map<String, Object> dkQueryResponse = null;
        try {
            //轮询直到交易不再处理中
            for (int attempt = 1; ; attempt++){
                dkQueryResponse = WSApiRequest.api(WSBusiCode.DKQUERY, rqStatus);
                // The state is upper-cased before comparing.
                String transStat = String.valueOf(dkQueryResponse.get(PaymentConstant.TRANS_STAT)).toUpperCase();
                // With DKQUERY_MAX_ATTEMPTS = 100, attempt 100 still DEALING throws without
                // sleeping, so at most 99 sleeps of 100 ms (about 9.9 s) happen, plus the call
                // times.
                if("DEALING".equals(transStat)){
                    if (attempt >= DKQUERY_MAX_ATTEMPTS) {
                        throw new CrmebWalletException("支付处理超时");
                    }
                    ThreadUtil.sleep(100);
                    continue;
                }else if("FAIL".equals(transStat) || dkQueryResponse.get(PaymentConstant.TRANS_STAT) == null){
                    throw new CrmebWalletException(String.format("支付异常:%s", dkQueryResponse.get("error_desc")));
                }
                // Any other state, such as a success value, ends polling with this response.
                break;
            }

        }catch (Exception ex){
            // The timeout and FAIL exceptions thrown inside the loop land here too. Every failure
            // leaves as BadCoreException naming both ids, with the first exception kept as the
            // cause.
            throw new BadCoreException(String.format("支付状态(hfseqId=%s;reqSeqId=%s)查询异常", hfSeqId, reqSeqId), ex);
        }
        return dkQueryResponse;
    }
}
