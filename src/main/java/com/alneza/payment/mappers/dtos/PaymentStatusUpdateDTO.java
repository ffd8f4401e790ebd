/*
 * An immutable argument object for PaymentTransactionMapper.updateStatus. Its getter names (id,
 * hfSeqId, status, respMessage) are the property names that the SQL placeholders #{...} read. The
 * id is the transaction row key, which insertOrUpdate fills from the entity's reqSeqId. The static
 * create method does nothing beyond calling the constructor.
 */
package com.alneza.payment.mappers.dtos;

import com.alneza.payment.entities.PaymentTransactionEntity;

import java.io.Serializable;

public class PaymentStatusUpdateDTO implements Serializable {
    private final String id;
    private final String hfSeqId;
    private final PaymentTransactionEntity.TransactionStatus status;
    private final String respMessage;
    public PaymentStatusUpdateDTO(String id, String hfSeqId, PaymentTransactionEntity.TransactionStatus status, String respMessage) {
        this.id = id;
        this.hfSeqId = hfSeqId;
        this.status = status;
        this.respMessage = respMessage;
    }

    public static PaymentStatusUpdateDTO create(String id, String hfSeqId, PaymentTransactionEntity.TransactionStatus status, String respMessage){
        return new PaymentStatusUpdateDTO(id, hfSeqId, status, respMessage);
    }

    public String getId() {
        return id;
    }

    public String getHfSeqId() {
        return hfSeqId;
    }

    public PaymentTransactionEntity.TransactionStatus getStatus() {
        return status;
    }

    public String getRespMessage() {
        return respMessage;
    }
}
