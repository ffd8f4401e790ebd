package com.alneza.common.dto;

import lombok.Data;

/**
 * 钱包账户
 */
@Data
public class HuifuWalletAccountDto {

    /** 企业/商户的证件号 */
    private String uniId;

    /** 渠道的钱包账户号 */
    private String walletAccountNo;
}
