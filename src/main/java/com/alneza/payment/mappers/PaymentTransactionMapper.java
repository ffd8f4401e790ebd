/*
 * A MyBatis-Plus mapper for the bcx_payment_transactions table, which adds two hand-written
 * statements to the inherited CRUD methods. One statement changes the status of a row; the other
 * inserts or overwrites a whole row.
 */
package com.alneza.payment.mappers;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.payment.entities.PaymentTransactionEntity;
import com.alneza.payment.mappers.dtos.PaymentStatusUpdateDTO;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Component;

@Component
public interface PaymentTransactionMapper extends BaseMapper<PaymentTransactionEntity> {
    /**
     * Matches by id and stamps last_update_time with the database's now(). It returns the number
     * of rows changed, 0 when no row has that id.
     */
    @Update("update bcx_payment_transactions set status = #{status}, hf_seq_id = #{hfSeqId}, resp_message = #{respMessage}, last_update_time = now() where id = #{id}")
    int updateStatus(PaymentStatusUpdateDTO status);
    /**
     * The entity's reqSeqId is written as the id key. Under MySQL REPLACE, an existing row with
     * that key is deleted and inserted again, so every listed column is overwritten, including
     * create_time.
     */
    @Insert("replace into bcx_payment_transactions (id, hf_seq_id, business_no, snapshot_json, status, transaction_type, create_time, last_update_time, resp_message)"
            + " values (#{reqSeqId}, #{hfSeqId}, #{businessNo}, #{snapshotJson}, #{status}, #{transactionType}, #{createTime}, #{lastUpdateTime}, #{respMessage})")
    void insertOrUpdate(PaymentTransactionEntity entity);
}
