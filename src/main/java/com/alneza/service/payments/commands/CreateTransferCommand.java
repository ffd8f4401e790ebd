/*
 * Describes one wallet transfer through chained setters, with amounts kept as strings.
 * sellFeePriority decides whether the platform or the merchant is paid first, and tradeType
 * chooses between available (03) and frozen (04) funds. validate checks the required fields, then
 * claims the business serial in Redis.
 */
package com.alneza.service.payments.commands;

import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.utils.RedisUtil;

import lombok.Data;
import lombok.experimental.Accessors;
import org.apache.commons.lang3.StringUtils;

/**
 * 钱包转账
 */
@Data
@Accessors(chain = true)
public class CreateTransferCommand {

    /** 订单金额 */
    private String amount;

    /** 平台服务费 */
    private String platAmount;

    /** 扣费优先级 */
    private Integer sellFeePriority;

    private String businessCode;

    /** 业务流水号(订单号) */
    private String businessPartnerSeq;

    private String comment;

    private String goodsName;

    private String goodsUnit;

    private String goodsNumber;

    /** 付款方 uni_id */
    private String outId;

    /** 收款方 uni_id */
    private String inId;

    private String needActiveCode;

    /** 交易类型: 03 可用, 04 冻结 */
    private String tradeType;

    private String payChannel;

    /**
     * 校验转账必需的参数, 并拒绝同一业务流水号在几秒内的重复提交
     */
    public void validate(RedisUtil redisUtil) {
        // isAnyEmpty rejects null and empty strings only, so an amount of 0.00 passes this check.
        if (StringUtils.isAnyEmpty(amount, platAmount, businessPartnerSeq, outId, inId) || sellFeePriority == null) {
            throw new CrmebWalletException("转账参数不完整");
        }
        // The key lives five seconds, so a resubmission of the same serial within that time fails
        // even if the first attempt failed later; the test pays B1 again right after a rejected
        // attempt and gets this message.
        if (!redisUtil.setIfAbsent("payment:transfer:" + businessPartnerSeq, amount, 5)) {
            throw new CrmebWalletException(String.format("交易(%s)正在处理，请勿重复提交", businessPartnerSeq));
        }
    }
}
