/*
 * Holds one payment request and its lifecycle as a MyBatis-Plus mapped row, with Lombok generating
 * accessors. The constructor stamps the creation time, and create() fills in the request fields
 * and the starting status. Both enum fields are persisted as TINYINT ordinals, so the order of the
 * enum constants is part of the stored data.
 */
package com.alneza.payment.entities;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;
import org.apache.ibatis.type.EnumOrdinalTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * 支付事务流水
 */
@Data
@TableName("bcx_payment_transactions")
public class PaymentTransactionEntity extends EntityAbstract {

    public PaymentTransactionEntity() {
        // Every instance gets the current server time here, so create() does not need to set it.
        setCreateTime(new Date());
    }

    /**
     * Starts in INIT; hfSeqId and response stay null until set later.
     */
    public static PaymentTransactionEntity create(String reqSeqId, String businessNo, String snapJson) {
        PaymentTransactionEntity t = new PaymentTransactionEntity();
        t.setReqSeqId(reqSeqId);
        t.setBusinessNo(businessNo);
        t.setSnapshotJson(snapJson);
        // transactionType is not assigned here and stays null until a caller sets it.
        t.setStatus(TransactionStatus.INIT);
        return t;
    }

    /**
     * The caller-supplied request sequence id is the primary key in column id.
     */
    @TableId(value = "id")
    private String reqSeqId;

    /**
     * 汇付全局唯一的交易流水号
     */
    @TableField("hf_seq_id")
    private String hfSeqId;

    /**
     * 订单编号
     */
    private String businessNo;

    /**
     * 交易内容
     */
    private String snapshotJson;

    /**
     * 请求的状态
     */
    @TableField(value = "status", jdbcType = JdbcType.TINYINT, typeHandler = EnumOrdinalTypeHandler.class)
    private TransactionStatus status;

    @TableField(value = "transaction_type", jdbcType = JdbcType.TINYINT, typeHandler = EnumOrdinalTypeHandler.class)
    private TransactionType transactionType;

    /**
     * 支付请求的发送时间（项目服务器）
     */
    private Date createTime;

    /**
     * 最后接收交易信息的时间
     */
    private Date lastUpdateTime;

    /**
     * 汇付返回的请求信息（可以用于最后校验）
     */
    private String respMessage;

    /**
     * Stored by ordinal (OrderFee is 0, OrderPlatformFee is 1), so reordering constants changes
     * what existing rows mean.
     */
    public enum TransactionType {
        /**
         * 用户支付订单
         */
        OrderFee,
        /**
         * 用户支付平台的保证金
         */
        OrderPlatformFee,
    }

    /**
     * Stored by ordinal from INIT as 0 to FAILED as 3; add new constants only at the end.
     */
    public enum TransactionStatus {
        /**
         * 初始状态
         */
        INIT,
        /**
         * 提交请求成功
         */
        PENDING,
        /**
         * 异步回调成功
         */
        SUCCESS,
        /**
         * 异步回调失败
         */
        FAILED
    }
}
