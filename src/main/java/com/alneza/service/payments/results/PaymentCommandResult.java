/*
 * Wraps a channel's raw response together with the trade snapshots the transfer produced and a
 * flag for platform fee transfers; the two getters read the serial numbers out of the response
 * map.
 */
package com.alneza.service.payments.results;

import com.alneza.service.payments.snapshots.PaymentTradeSnapshot;

import java.util.Collection;
import java.util.Map;

import lombok.Data;

/**
 * 渠道转账的结果
 */
@Data
public class PaymentCommandResult {

    /** 渠道的响应 */
    private Map<String, Object> response;

    private Collection<PaymentTradeSnapshot> paymentTradeSnapshots;

    /** 是否为平台费交易(已在转账时记录) */
    private boolean forPlatformFree;

    public static PaymentCommandResult create(Map<String, Object> response,
                                              Collection<PaymentTradeSnapshot> paymentTradeSnapshots,
                                              boolean forPlatformFree) {
        PaymentCommandResult result = new PaymentCommandResult();
        result.setResponse(response);
        result.setPaymentTradeSnapshots(paymentTradeSnapshots);
        result.setForPlatformFree(forPlatformFree);
        return result;
    }

    public String getReqSeqId() {
        // String.valueOf turns a missing key into the text "null" instead of throwing, so this
        // never returns a null reference.
        return String.valueOf(response.get("reqSeqId"));
    }

    public String getHfSeqId() {
        return String.valueOf(response.get("hfSeqId"));
    }
}
