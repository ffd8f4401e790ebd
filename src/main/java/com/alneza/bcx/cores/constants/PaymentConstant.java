/*
 * Holds the key of the trade status in DKQUERY responses and builds an order's request serial
 * numbers by adding a suffix to the order number.
 */
package com.alneza.bcx.cores.constants;

/**
 * 支付常量
 */
public final class PaymentConstant {

    /**
     * DKQUERY 响应中交易状态的键
     */
    public static final String TRANS_STAT = "TRANS_STAT";

    private PaymentConstant() {
    }

    /**
     * 订单主交易(付给商户)的请求流水号
     */
    public static String getPaymentTranNoForMerchant(String orderNo) {
        // Order A100 gives A100-M here and A100-F below, so its two transfers never share a
        // serial.
        return orderNo + "-M";
    }

    /**
     * 订单平台费交易的请求流水号
     */
    public static String getPaymentTranNoForPlatform(String orderNo) {
        return orderNo + "-F";
    }
}
