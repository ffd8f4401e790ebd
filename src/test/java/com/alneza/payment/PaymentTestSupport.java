package com.alneza.payment;

import com.alneza.service.payments.WalletPaymentService;
import com.alneza.service.service.OrderService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 测试的共同部分: 测试库, 替身网关(stubs/PaymentGatewayStub.java), 订单与钱包数据
 */
@SpringBootTest(properties = {
        "spring.datasource.url=" + PaymentTestSupport.DB_URL,
        "huifu.gateway=http://127.0.0.1:18089/huifu",
        "wangshang.gateway=http://127.0.0.1:18089/wangshang",
        "payment.replenish-cron=-"})
abstract class PaymentTestSupport {

    static final String DB_URL = "jdbc:mariadb://127.0.0.1:3306/alneza_payment_test?createDatabaseIfNotExist=true";
    static final File GATEWAY_LOG = new File("target/gateway-stub.log");
    // One gateway process is shared by the whole test class: startGateway replaces it, and
    // stopGateway, run after all tests, ends it.
    private static Process gateway;

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    WalletPaymentService paymentService;

    @Autowired
    OrderService orderService;

    @BeforeEach
    void clean() {
        // Each test starts with these tables empty, so the exact maps that tests assert on hold
        // only rows that this test created.
        for (String table : List.of("bcx_payment_transactions", "eb_order", "eb_order_detail", "eb_product",
                "eb_bcx_platform_fee", "eb_huifu_wallet_account", "eb_huifu_wallet_trade")) {
            jdbc.update("delete from " + table);
        }
    }

    /** 以 WALLET_NO=BALANCE 的余额(重新)启动替身网关; -D 开头的参数是网关的选项 */
    static void startGateway(String... balances) throws Exception {
        // Stopping first lets a test restart the gateway with new balances partway through; the
        // old process's in-memory balances are lost.
        stopGateway();
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
        // Arguments that start with -D go before the source file so the JVM reads them as system
        // properties, and the rest follow the port. For example, ("-Ddealing=1000", "W_U1=1000")
        // becomes java -Ddealing=1000 stubs/PaymentGatewayStub.java 18089 W_U1=1000.
        Stream.of(balances).filter(arg -> arg.startsWith("-D")).forEach(command::add);
        command.addAll(List.of("stubs/PaymentGatewayStub.java", "18089"));
        Stream.of(balances).filter(arg -> !arg.startsWith("-D")).forEach(command::add);
        // Output and errors both go to target/gateway-stub.log, which tests read to see what the
        // gateway answered.
        gateway = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(GATEWAY_LOG).start();
        // Polls /balances up to 300 times, 100 ms apart (about 30 s); an IOException means the
        // server is not listening yet.
        for (int i = 0; i < 300; i++) {
            try {
                balances();
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("替身网关没有启动");
    }

    @AfterAll
    static void stopGateway() throws InterruptedException {
        if (gateway != null) {
            gateway.destroy();
            // Waiting for the process to exit frees port 18089 before a restarted process binds
            // it.
            gateway.waitFor();
        }
    }

    // Parses one WALLET=AMOUNT line at a time into a sorted map, so assertions check the exact set
    // of wallets. BigDecimal.equals also compares scale, so "50.00" and "50" differ.
    static Map<String, BigDecimal> balances() throws IOException {
        Map<String, BigDecimal> balances = new TreeMap<>();
        try (InputStream in = new URL("http://127.0.0.1:18089/balances").openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) {
                    balances.put(line.split("=")[0], new BigDecimal(line.split("=")[1]));
                }
            }
        }
        return balances;
    }

    /** 付款企业 U1、收款商户 M1 与平台(ws_plat_no 为 PLAT0001)在渠道上的钱包 */
    void seedWallets(String payChannel) {
        // All three rows share one pay_channel; W_U1, W_M1 and PLAT0001 are the wallet numbers the
        // gateway keys its balances on.
        jdbc.update("insert into eb_huifu_wallet_account (uni_id, wallet_account_no, pay_channel) values "
                + "('U1', 'W_U1', ?), ('M1', 'W_M1', ?), ('PLAT', 'PLAT0001', ?)", payChannel, payChannel, payChannel);
    }

    /** 一行商品(商户 7)的待支付订单与它的平台服务费 */
    void seedOrder(String orderNo, String payPrice, String payType, String platFee, int transPriority, int bizType) {
        // replace keeps product 1 as a single row when a test seeds several orders; the last
        // bizType wins.
        jdbc.update("replace into eb_product (id, biz_type) values (1, ?)", bizType);
        jdbc.update("insert into eb_order (order_no, pay_price, pay_type) values (?, ?, ?)", orderNo, payPrice, payType);
        // The detail row sets merchant 7, product 1 and quantity 2 at the whole pay price.
        jdbc.update("insert into eb_order_detail (order_no, mer_id, product_id, product_name, sku, pay_num, pay_price) "
                + "values (?, 7, 1, '钢材', '吨', 2, ?)", orderNo, payPrice);
        jdbc.update("insert into eb_bcx_platform_fee (order_no, type, plat_fee, trans_priority) values (?, 0, ?, ?)",
                orderNo, platFee, transPriority);
    }

    /** 如启动的 pay 命令那样支付订单 */
    boolean pay(String orderNo, String payerIdentityNo, String payeeIdentityNo) {
        // Returns true when the payment goes through; failed payments surface as exceptions, which
        // the tests catch with assertThrows.
        return paymentService.dispatch(PaymentApplication.createPaymentCommand(orderService, orderNo, payerIdentityNo, payeeIdentityNo));
    }

    Map<String, Object> order(String orderNo) {
        return jdbc.queryForMap("select * from eb_order where order_no = ?", orderNo);
    }

    /** 交易表: 请求流水号 → 状态序号 */
    Map<String, Integer> transactionStatuses() {
        Map<String, Integer> statuses = new TreeMap<>();
        jdbc.queryForList("select id, status from bcx_payment_transactions")
                .forEach(row -> statuses.put((String) row.get("id"), ((Number) row.get("status")).intValue()));
        return statuses;
    }
}
