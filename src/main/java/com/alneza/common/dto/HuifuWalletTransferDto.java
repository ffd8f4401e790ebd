/*
 * Carries the parameters of one wallet transfer, all as strings: amount, payer and payee uni_ids,
 * business identifiers, goods description, trade type and channel.
 */
package com.alneza.common.dto;

import lombok.Data;

/**
 * 钱包转账参数
 */
@Data
public class HuifuWalletTransferDto {

    private String amount;

    /** 出账方 uni_id */
    private String outId;

    /** 入账方 uni_id */
    private String inId;

    private String comment;

    private String businessCode;

    private String businessPartnerSeq;

    private String goodsName;

    private String goodsNumber;

    private String goodsUnit;

    private String tradeType;

    private String payChannel;
}
