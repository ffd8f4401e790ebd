/*
 * Checks offline orders: two orders of 100.00 are paid, one with a 6.00 platform fee and one with
 * none. Only the fee moves, from merchant M1 to the platform wallet, and only one trade row is
 * written. Both orders end paid and awaiting shipment, and neither is split.
 */
package com.alneza.payment;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 线下支付的订单: 货款不走钱包, 只转平台费
 */
class OfflinePaymentTest extends PaymentTestSupport {

    @Test
    void onlyPlatformFeeMovesAndOrderIsNotSplit() throws Exception {
        // The merchant starts with 10, so paying the 6.00 fee leaves 4.00, and the payer's 1000 is
        // never touched.
        startGateway("W_U1=1000", "W_M1=10");
        seedWallets("HUIFU");
        seedOrder("C100", "100.00", "offline", "6.00", 1, 2);
        // With a zero fee the order is still marked paid, but no transfer or trade row appears.
        seedOrder("C200", "100.00", "offline", "0", 1, 2);

        assertTrue(pay("C100", "U1", "M1"));
        assertTrue(pay("C200", "U1", "M1"));

        assertEquals(Map.of("W_U1", new BigDecimal("1000"), "W_M1", new BigDecimal("4.00"), "PLAT0001", new BigDecimal("6.00")), balances());
        assertEquals(Map.of("C100-P1", 2), transactionStatuses());
        assertEquals(List.of("C100-P1"), jdbc.queryForList("select req_seq_id from eb_huifu_wallet_trade", String.class));
        for (String orderNo : List.of("C100", "C200")) {
            assertEquals(true, order(orderNo).get("paid"));
            assertEquals(1, order(orderNo).get("status"));
        }
        // Gives any background split time to run before checking that none happened.
        Thread.sleep(500);
        assertEquals(0L, jdbc.queryForObject("select count(*) from eb_order where plat_order_no is not null", Long.class));
    }
}
