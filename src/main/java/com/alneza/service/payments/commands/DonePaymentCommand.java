/*
 * Identifies a finished channel transfer by the serial that was sent and the serial the channel
 * returned, plus whether it was the platform fee transfer.
 */
package com.alneza.service.payments.commands;

import lombok.Data;

/**
 * 渠道转账成功后的处理
 */
@Data
public class DonePaymentCommand {

    private String reqSeqId;

    private String hfSeqId;

    /** 是否为平台费交易 */
    private boolean forPlatformFree;

    public static DonePaymentCommand create(String reqSeqId, String hfSeqId, boolean forPlatformFree) {
        DonePaymentCommand command = new DonePaymentCommand();
        command.setReqSeqId(reqSeqId);
        command.setHfSeqId(hfSeqId);
        command.setForPlatformFree(forPlatformFree);
        return command;
    }
}
