/*
 * Runs the payment flow on the WANGSHANG channel. Before the class, the schema script is re-run
 * and pay_channel is set to WANGSHANG over a direct JDBC connection; after the class it is set
 * back to HUIFU. The extra application-name property gives this class a context key of its own, so
 * Spring builds a fresh context instead of reusing a cached one. @DirtiesContext discards that
 * context afterwards. The tests cover a trade first reported as dealing, a trade that fails on a
 * short balance, and a trade that never leaves dealing.
 */
package com.alneza.payment;

import com.alneza.bcx.cores.exceptions.BadCoreException;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.payment.impls.PaymentProviderImpl_WS;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.TestPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 网商渠道支付: 渠道实现在容器启动时按 pay_channel 选定, 所以这里另起一个容器
 */
@TestPropertySource(properties = "spring.application.name=payment-wangshang")
@DirtiesContext
class WangshangPaymentTest extends PaymentTestSupport {

    @Autowired
    PaymentProviderImpl_WS wsProvider;

    @BeforeAll
    static void useWangshang() throws SQLException {
        // Static @BeforeAll runs before the test instance and its context exist, so the context
        // starts with the channel already set.
        setPayChannel("WANGSHANG");
    }

    @AfterAll
    static void useHuifu() throws SQLException {
        setPayChannel("HUIFU");
    }

    private static void setPayChannel(String payChannel) throws SQLException {
        // Opens its own connection to DB_URL, because static hooks have no Spring context to
        // borrow one from.
        try (Connection connection = DriverManager.getConnection(DB_URL, "root", "")) {
            // The schema script runs before the update so the table the update targets is in
            // place.
            ScriptUtils.executeSqlScript(connection, new ClassPathResource("schema.sql"));
            connection.createStatement().executeUpdate("update eb_system_config set value = '" + payChannel + "' where name = 'pay_channel'");
        }
    }

    @Test
    void paysAfterGatewayReportsDealing() throws Exception {
        startGateway("W_U1=1000");
        seedWallets("WANGSHANG");
        seedOrder("E100", "100.00", "yue", "6.00", 1, 2);

        assertTrue(pay("E100", "U1", "M1"));

        // The log records every gateway answer, so a DEALING entry shows the provider kept
        // querying past a dealing status.
        assertTrue(Files.readString(GATEWAY_LOG.toPath()).contains("\"TRANS_STAT\":\"DEALING\""));
        // W_U1 goes from 1000 to 900; the merchant receives 100 minus the 6.00 fee, which is 94,
        // and the platform receives 6.
        assertEquals(Map.of("W_U1", new BigDecimal("900.00"), "W_M1", new BigDecimal("94.00"), "PLAT0001", new BigDecimal("6.00")), balances());
        assertEquals(Map.of("E100-M", 2, "E100-F", 2), transactionStatuses());
        assertEquals(List.of("WANGSHANG", "WANGSHANG"), jdbc.queryForList("select pay_channel from eb_huifu_wallet_trade", String.class));
        assertEquals(true, order("E100").get("paid"));
    }

    @Test
    void failedTradeLeavesOrderUnpaid() throws Exception {
        // W_U1 holds 50, less than the 100.00 price, so the gateway accepts the trade and later
        // reports it as failed.
        startGateway("W_U1=50");
        seedWallets("WANGSHANG");
        seedOrder("E200", "100.00", "yue", "6.00", 1, 2);

        CrmebWalletException failure = assertThrows(CrmebWalletException.class, () -> pay("E200", "U1", "M1"));

        assertTrue(failure.getMessage().startsWith("支付状态(") && failure.getMessage().endsWith(")查询异常"), failure.getMessage());
        assertEquals(false, order("E200").get("paid"));
        // A failed payment writes no trade row.
        assertEquals(0L, jdbc.queryForObject("select count(*) from eb_huifu_wallet_trade", Long.class));
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void unknownOrStuckTradeIsNotPaid() throws Exception {
        // -Ddealing=1000 makes the gateway answer DEALING to a trade's first 1000 queries, so the
        // payment must stop at its own query limit. If it does not, the 60 s @Timeout, run on a
        // separate thread, fails the test.
        startGateway("-Ddealing=1000", "W_U1=1000");
        seedWallets("WANGSHANG");
        seedOrder("E300", "100.00", "yue", "6.00", 1, 2);

        // 网关不认识的交易: 查询的应答没有交易状态
        assertThrows(BadCoreException.class, () -> wsProvider.getTransaction("WS999", "E300-M"));
        // 一直处理中的交易: 查询有次数上限
        CrmebWalletException failure = assertThrows(CrmebWalletException.class, () -> pay("E300", "U1", "M1"));

        // Only the suffix is checked, since the status inside the parentheses is not asserted.
        assertTrue(failure.getMessage().endsWith(")查询异常"), failure.getMessage());
        assertEquals(false, order("E300").get("paid"));
        assertEquals(0L, jdbc.queryForObject("select count(*) from eb_huifu_wallet_trade", Long.class));
    }
}
