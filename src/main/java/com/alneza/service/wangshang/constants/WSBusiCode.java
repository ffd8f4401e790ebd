package com.alneza.service.wangshang.constants;

/**
 * 网商接口业务码
 */
public enum WSBusiCode {
    /** 余额支付 */
    YEPAY,
    /** 交易状态查询 */
    DKQUERY
}
