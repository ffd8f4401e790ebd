package com.alneza.service.huifu.constants;

/**
 * 汇付接口业务码
 */
public enum HFBusiCode {
    /** 余额支付 */
    YEPAY
}
