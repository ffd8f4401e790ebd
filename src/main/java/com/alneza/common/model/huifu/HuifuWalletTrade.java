/*
 * Maps one row of eb_huifu_wallet_trade: a wallet transfer kept under its request serial, with
 * both wallet numbers, the amount, the trade type and the status.
 */
package com.alneza.common.model.huifu;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 钱包交易记录
 */
@Data
@TableName("eb_huifu_wallet_trade")
public class HuifuWalletTrade {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String businessCode;

    private String businessPartnerSeq;

    /**
     * Request serial sent to the channel; the offline test expects C100-P1 here for a fee
     * transfer.
     */
    private String reqSeqId;

    /**
     * Serial that the channel returns for the same transfer.
     */
    private String hfSeqId;

    private Date createTime;

    private Date updateTime;

    private String goodDesc;

    /** 出账钱包号 */
    private String expendAccountNo;

    /** 入账钱包号 */
    private String incomeAccountNo;

    private String remark;

    private String uniId;

    private BigDecimal amount;

    private String tradeType;

    /**
     * After a paid order with trade type 04, the tests read P here.
     */
    private String tradeStatus;

    private String payChannel;
}
