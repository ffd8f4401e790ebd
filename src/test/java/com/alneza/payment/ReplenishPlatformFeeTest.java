/*
 * Checks the platform-fee compensation task. After one paid order, one failed order and three
 * hand-inserted transactions, the gateway is restarted with a new balance and task.execute() runs
 * twice. The first run comes while every row is recent; before the second, create_time is moved
 * back five minutes. The second run should pay only D100-F, record a JSON error on D200-F from its
 * snapshot, and leave every other row unchanged. A second test checks that the replenish command
 * refuses an empty id list and ids that match no transaction.
 */
package com.alneza.payment;

import com.alneza.bcx.cores.exceptions.BadCoreException;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.payment.tasks.ReplenishOrderPlatformFeeTask;
import com.alneza.service.payments.commands.ReplenishOrderPlatformFeeCommand;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 补偿支付待处理的平台费交易
 */
class ReplenishPlatformFeeTest extends PaymentTestSupport {

    @Autowired
    ReplenishOrderPlatformFeeTask task;

    @Test
    void resendsPendingPlatformFees() throws Exception {
        // W_U1 holds 1000, so the 100.00 payment for D100 succeeds and the 2000.00 payment for
        // D400 does not.
        startGateway("W_U1=1000");
        seedWallets("HUIFU");
        // 平台费 150 多于商户收到的 100: 平台费交易被拒, 留待补偿
        seedOrder("D100", "100.00", "yue", "150.00", 1, 1);
        assertTrue(pay("D100", "U1", "M1"));
        assertEquals(Map.of("D100-M", 2, "D100-F", 1), transactionStatuses());
        // These rows have no order rows, and their snapshot_json is not JSON.
        jdbc.update("insert into bcx_payment_transactions (id, business_no, snapshot_json, status, transaction_type, create_time) values "
                + "('D200-M', 'D200', 'not json', 2, 0, now()), ('D200-F', 'D200', 'not json', 1, 1, now()), ('D300-M', 'D300', 'not json', 1, 0, now())");
        // 买方余额不足, 主交易被拒: 这一单不收平台费
        seedOrder("D400", "2000.00", "yue", "6.00", 1, 1);
        assertThrows(CrmebWalletException.class, () -> pay("D400", "U1", "M1"));

        // After the restart only W_M1=200 exists and earlier moves are gone, so the expected
        // balances are W_M1 200 − 150 = 50 and PLAT0001 0 + 150 = 150.
        startGateway("W_M1=200");
        // 刚建的平台费交易可能还在支付中, 留给下一次
        task.execute();
        assertEquals(Map.of("D100-M", 2, "D100-F", 1, "D200-M", 2, "D200-F", 1, "D300-M", 1, "D400-M", 0, "D400-F", 1), transactionStatuses());
        // Ages every row by five minutes so the second run treats them as due.
        jdbc.update("update bcx_payment_transactions set create_time = create_time - interval 5 minute");
        task.execute();

        assertEquals(Map.of("W_M1", new BigDecimal("50.00"), "PLAT0001", new BigDecimal("150.00")), balances());
        assertEquals(Map.of("D100-M", 2, "D100-F", 2, "D200-M", 2, "D200-F", 3, "D300-M", 1, "D400-M", 0, "D400-F", 1), transactionStatuses());
        // Only D100's two trades reach the trade table, in this order; D200-F's failure records
        // none.
        assertEquals(List.of("D100-M", "D100-F"), jdbc.queryForList("select req_seq_id from eb_huifu_wallet_trade order by id", String.class));
        assertTrue(jdbc.queryForObject("select resp_message from bcx_payment_transactions where id = 'D200-F'", String.class)
                .contains("JSONException"));
    }

    @Test
    void refusesEmptyOrUnmatchedIds() {
        assertEquals("补偿支付的Id信息不能为空", assertThrows(BadCoreException.class,
                () -> paymentService.dispatch(ReplenishOrderPlatformFeeCommand.create(List.of()))).getMessage());
        assertEquals("未找到符合的交易信息", assertThrows(BadCoreException.class,
                () -> paymentService.dispatch(ReplenishOrderPlatformFeeCommand.create(List.of("X1-F")))).getMessage());
    }
}
