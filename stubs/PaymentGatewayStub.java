/*
 * 替身网关 (stand-in): the HUIFU and WANGSHANG payment gateways can't be had here, so this one
 * small JDK-only server plays both for runs and tests on this machine. It is not the real gateway.
 *
 *   java [-Ddealing=N] stubs/PaymentGatewayStub.java PORT WALLET_NO=BALANCE ...
 *
 * It keeps each wallet's balance in memory (an unlisted wallet starts at 0) and moves ordAmt from
 * outHuifuId's wallet to inWalletAccountNo's, echoing reqSeqId and giving each trade its own hfSeqId.
 *   POST /huifu/YEPAY        moves the money, or refuses at once when the payer's balance is short
 *   POST /wangshang/YEPAY    accepts with 00000000; the trade succeeds or fails (balance short)
 *   POST /wangshang/DKQUERY  reports the trade DEALING to its first N (2) queries, then SUCCESS or FAIL;
 *                            a trade it doesn't know gets an error answer without TRANS_STAT
 *   GET  /balances           WALLET_NO=BALANCE, a line each
 * Requests are form-encoded, answers JSON; each answer is logged on standard output.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PaymentGatewayStub {

    private static final Map<String, BigDecimal> balances = new TreeMap<>();
    /** WANGSHANG trades by hfSeqId: the error when it fails (null when it succeeds) and the queries seen */
    private static final Map<String, String> wsErrors = new HashMap<>();
    private static final Map<String, Integer> wsQueries = new HashMap<>();
    private static int seq;
    private static final int dealing = Integer.getInteger("dealing", 2);

    public static void main(String[] args) throws IOException {
        for (int i = 1; i < args.length; i++) {
            String[] wallet = args[i].split("=", 2);
            balances.put(wallet[0], new BigDecimal(wallet[1]));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", PaymentGatewayStub::handle);
        server.start();
        System.out.println("gateway stand-in on port " + args[0] + " " + balances);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer;
        switch (path) {
            case "/balances" -> {
                StringBuilder text = new StringBuilder();
                balances.forEach((wallet, balance) -> text.append(wallet).append('=').append(balance.toPlainString()).append('\n'));
                answer = text.toString();
            }
            case "/huifu/YEPAY" -> {
                String error = move(p);
                answer = error == null
                        ? json("resp_code", "00000000", "resp_desc", "交易成功", "reqSeqId", p.get("reqSeqId"), "hfSeqId", "HF" + (++seq))
                        : json("resp_code", "20000001", "resp_desc", error, "reqSeqId", p.get("reqSeqId"));
            }
            case "/wangshang/YEPAY" -> {
                String hfSeqId = "WS" + (++seq);
                wsErrors.put(hfSeqId, move(p));
                wsQueries.put(hfSeqId, 0);
                answer = json("resp_code", "00000000", "resp_desc", "受理成功", "reqSeqId", p.get("reqSeqId"), "hfSeqId", hfSeqId);
            }
            case "/wangshang/DKQUERY" -> {
                String hfSeqId = p.get("hfSeqId");
                if (!wsErrors.containsKey(hfSeqId)) {
                    answer = json("resp_code", "20000002", "resp_desc", "交易不存在");
                    break;
                }
                Integer queries = wsQueries.merge(hfSeqId, 1, Integer::sum);
                String error = wsErrors.get(hfSeqId);
                String stat = queries <= dealing ? "DEALING" : error == null ? "SUCCESS" : "FAIL";
                answer = json("resp_code", "00000000", "TRANS_STAT", stat, "error_desc", "FAIL".equals(stat) ? error : "",
                        "reqSeqId", p.get("reqSeqId"), "hfSeqId", hfSeqId);
            }
            default -> answer = json("resp_code", "99999999", "resp_desc", "unknown path " + path);
        }
        System.out.println(path + " " + p + " -> " + answer.trim());
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Moves ordAmt from outHuifuId to inWalletAccountNo; returns the refusal, or null when moved. */
    private static String move(Map<String, String> p) {
        BigDecimal amount = new BigDecimal(p.get("ordAmt"));
        BigDecimal out = balances.getOrDefault(p.get("outHuifuId"), BigDecimal.ZERO);
        if (out.compareTo(amount) < 0) {
            return "余额不足";
        }
        balances.put(p.get("outHuifuId"), out.subtract(amount));
        balances.merge(p.get("inWalletAccountNo"), amount, BigDecimal::add);
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new TreeMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static String json(String... keyValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append('"').append(keyValues[i]).append("\":\"")
                    .append(String.valueOf(keyValues[i + 1]).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append('}').toString();
    }
}
