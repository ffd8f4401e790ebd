package com.alneza.common.model.user;

import lombok.Data;

/**
 * 用户(付款企业)
 */
@Data
public class User {

    /** 证件号, 即钱包账户的 uni_id */
    private String identityNo;
}
