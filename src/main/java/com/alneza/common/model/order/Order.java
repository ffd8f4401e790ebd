/*
 * Maps one row of eb_order; a split adds child rows that have merId set and platOrderNo pointing
 * at the split order, and the parent keeps both null.
 */
package com.alneza.common.model.order;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 订单
 */
@Data
@TableName("eb_order")
public class Order {

    /**
     * A split copies every field except this one, so the database gives each child a new id.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;

    /** 订单号 */
    private String orderNo;

    /** 拆单后指向的平台(被拆)订单号 */
    private String platOrderNo;

    /** 商户ID, 拆单后的子订单才有 */
    private Integer merId;

    /** 支付金额 */
    private BigDecimal payPrice;

    /** 支付方式, offline 为线下支付 */
    private String payType;

    /** 是否已支付 */
    private Boolean paid;

    /** 业务类型 */
    private Integer bizType;

    /** 支付时间 */
    private Date payTime;

    /** 订单状态 */
    private Integer status;
}
