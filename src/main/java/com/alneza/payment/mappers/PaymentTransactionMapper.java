package com.alneza.payment.mappers;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.payment.entities.PaymentTransactionEntity;
import com.alneza.payment.mappers.dtos.PaymentStatusUpdateDTO;

import org.springframework.stereotype.Component;

@Component
public interface PaymentTransactionMapper extends BaseMapper<PaymentTransactionEntity> {
    /**
     * Returns the number of rows the status update changed.
     */
    int updateStatus(PaymentStatusUpdateDTO status);
    void insertOrUpdate(PaymentTransactionEntity entity);
}
