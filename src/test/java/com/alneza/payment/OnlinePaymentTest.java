/*
 * Exercises online Huifu payments against the gateway started by startGateway: a normal order pays
 * merchant and platform and is then split; priority zero pays the platform first; a zero-price
 * order is paid without the gateway; and refused payments leave orders, trades and balances
 * unchanged.
 */
package com.alneza.payment;

import com.alneza.common.exception.CrmebWalletException;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 在线支付订单(汇付渠道): 主交易与平台费交易, 以及零价订单
 */
class OnlinePaymentTest extends PaymentTestSupport {

    @Test
    void paysOrderAndPlatformFeeThenSplits() throws Exception {
        // Only the payer's wallet W_U1 is funded, with 1000.
        startGateway("W_U1=1000");
        seedWallets("HUIFU");
        // Order of 100.00 with a 6.00 fee, priority 1 (merchant paid first) and business type 2.
        seedOrder("A100", "100.00", "yue", "6.00", 1, 2);

        assertTrue(pay("A100", "U1", "M1"));

        // 1000 - 100 = 900 for the payer, 100 - 6 = 94.00 for the merchant, and 6.00 for the
        // platform.
        assertEquals(Map.of("W_U1", new BigDecimal("900.00"), "W_M1", new BigDecimal("94.00"), "PLAT0001", new BigDecimal("6.00")), balances());
        // The main (-M) and fee (-F) transactions both end with status 2.
        assertEquals(Map.of("A100-M", 2, "A100-F", 2), transactionStatuses());
        // Every transaction got the channel's serial and an update time.
        assertEquals(0L, jdbc.queryForObject("select count(*) from bcx_payment_transactions where hf_seq_id is null or last_update_time is null", Long.class));
        // Business type 2 makes both trades frozen (04), and both are recorded with status P.
        assertEquals(List.of("04P", "04P"), jdbc.queryForList("select concat(trade_type, trade_status) from eb_huifu_wallet_trade", String.class));
        // 冻结交易: 入账方(商户)冻结扣除平台费后的金额
        assertEquals(0, new BigDecimal("94.00").compareTo(jdbc.queryForObject(
                "select frozen_amount from eb_huifu_wallet_account where uni_id = 'M1'", BigDecimal.class)));
        Map<String, Object> order = order("A100");
        assertEquals(true, order.get("paid"));
        // biz_type 2 comes from the types of the order's products.
        assertEquals(2, order.get("biz_type"));
        assertEquals(1, order.get("status"));
        assertNotNull(order.get("pay_time"));
        assertSplit("A100");
    }

    @Test
    void priorityZeroPaysPlatformFirstAndRemainderToMerchant() throws Exception {
        startGateway("W_U1=1000");
        seedWallets("HUIFU");
        // Priority 0 with business type 1: the fee goes to the platform first and the remaining
        // 94.00 to the merchant.
        seedOrder("A200", "100.00", "yue", "6.00", 0, 1);

        assertTrue(pay("A200", "U1", "M1"));

        // The final balances equal those of the priority-1 case; a map comparison cannot show the
        // order of the two transfers.
        assertEquals(Map.of("W_U1", new BigDecimal("900.00"), "PLAT0001", new BigDecimal("6.00"), "W_M1", new BigDecimal("94.00")), balances());
        // 业务类型 1 为可用交易(03), 不冻结
        assertEquals(List.of("03", "03"), jdbc.queryForList("select trade_type from eb_huifu_wallet_trade", String.class));
        // Available trades (03) freeze nothing, so every frozen amount stays zero.
        assertEquals(0L, jdbc.queryForObject("select count(*) from eb_huifu_wallet_account where frozen_amount <> 0", Long.class));
    }

    @Test
    void zeroPriceOrderIsPaidWithoutGateway() throws Exception {
        startGateway("W_U1=1000");
        seedWallets("HUIFU");
        // Zero price with a 6.00 fee: the order is paid and split, yet no gateway transfer
        // happens.
        seedOrder("A300", "0.00", "yue", "6.00", 1, 2);

        assertTrue(pay("A300", "U1", "M1"));

        // The payer still has the seeded 1000.
        assertEquals(Map.of("W_U1", new BigDecimal("1000")), balances());
        assertEquals(Map.of(), transactionStatuses());
        assertEquals(true, order("A300").get("paid"));
        assertSplit("A300");
    }

    @Test
    void refusedPaymentsLeaveOrderUnpaid() throws Exception {
        // The payer holds 50, less than the 100.00 order, so the gateway refuses B3.
        startGateway("W_U1=50");
        seedWallets("HUIFU");
        for (String orderNo : List.of("B1", "B2", "B3")) {
            seedOrder(orderNo, "100.00", "yue", "6.00", 1, 2);
        }

        // Payer U9 has no wallet on the channel, so the payment fails with the message that the
        // enterprise has not enabled the wallet.
        assertEquals("企业未开通钱包功能", assertThrows(CrmebWalletException.class, () -> pay("B1", "U9", "M1")).getMessage());
        // 同一订单几秒内再次提交
        assertEquals("交易(B1)正在处理，请勿重复提交", assertThrows(CrmebWalletException.class, () -> pay("B1", "U1", "M1")).getMessage());
        // Unknown payee M9 is rejected with the merchant-data error.
        assertEquals("商户数据异常，请联系管理员", assertThrows(CrmebWalletException.class, () -> pay("B2", "U1", "M9")).getMessage());
        // 汇付拒绝余额不足的付款
        assertEquals("支付异常:余额不足", assertThrows(CrmebWalletException.class, () -> pay("B3", "U1", "M1")).getMessage());

        // None of the three orders is paid and no trade row exists, so a refusal leaves no partial
        // state.
        assertEquals(0L, jdbc.queryForObject("select count(*) from eb_order where paid", Long.class));
        assertEquals(0L, jdbc.queryForObject("select count(*) from eb_huifu_wallet_trade", Long.class));
        // The payer's 50 is untouched.
        assertEquals(Map.of("W_U1", new BigDecimal("50")), balances());
    }

    /** 后台拆单: 商户 7 的子订单指向被拆的订单, 并带着它的商品行 */
    private void assertSplit(String orderNo) throws InterruptedException {
        // The seeded detail lines belong to merchant 7, so the child is the order number plus -7.
        String subOrderNo = orderNo + "-7";
        // Polls up to 100 times at 100 ms, about ten seconds, because the split runs on another
        // thread.
        for (int i = 0; i < 100 && jdbc.queryForList("select id from eb_order where order_no = ?", subOrderNo).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(orderNo, order(subOrderNo).get("plat_order_no"));
        // Exactly one detail line was copied to the child.
        assertEquals(1L, jdbc.queryForObject("select count(*) from eb_order_detail where order_no = ?", Long.class, subOrderNo));
    }
}
