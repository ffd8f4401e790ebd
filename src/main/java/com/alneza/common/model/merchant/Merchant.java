package com.alneza.common.model.merchant;

import lombok.Data;

/**
 * 商户(收款方)
 */
@Data
public class Merchant {

    /** 证件号, 即钱包账户的 uni_id */
    private String identityNo;
}
