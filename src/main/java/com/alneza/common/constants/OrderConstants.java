/*
 * Order status codes: 0 means awaiting payment and 1 means awaiting shipment; the class cannot be
 * instantiated.
 */
package com.alneza.common.constants;

/**
 * 订单常量
 */
public final class OrderConstants {

    /** 订单状态: 待支付 */
    public static final Integer ORDER_STATUS_WAIT_PAY = 0;

    /** 订单状态: 待发货 */
    public static final Integer ORDER_STATUS_WAIT_SHIPPING = 1;

    private OrderConstants() {
    }
}
