/*
 * Snapshot of one trade: the fields of a wallet trade row, plus what is needed to redo the
 * platform fee transfer later, namely the fee transfer parameters, the fee amount, the locked
 * amount and the payee's uni_id.
 */
package com.alneza.service.payments.snapshots;

import com.alneza.common.dto.HuifuWalletTransferDto;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 一笔交易的快照, 存入交易表以便补偿
 */
@Data
public class PaymentTradeSnapshot {

    private String businessCode;

    /** 交易的请求流水号 */
    private String businessPartnerSeq;

    private Date createTime;

    private Date updateTime;

    private String goodDesc;

    private String expendAccountNo;

    private String incomeAccountNo;

    private String remark;

    private String uniId;

    /**
     * BigDecimal here, unlike the string amounts in the transfer command and its parameters.
     */
    private BigDecimal amount;

    private String tradeType;

    private String tradeStatus;

    private String payChannel;

    /** 是否为平台费交易 */
    private boolean platformFree;

    /** 平台费交易的转账参数 */
    private HuifuWalletTransferDto platformTransfer;

    private String platAmount;

    /** 入账方冻结的金额 */
    private String lockAmount;

    private String inAccountUniId;
}
