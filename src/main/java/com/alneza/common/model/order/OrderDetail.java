/*
 * Maps one product line in eb_order_detail; a split groups the lines by merId and sums their
 * payPrice into each child order's price.
 */
package com.alneza.common.model.order;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 订单详情(商品行)
 */
@Data
@TableName("eb_order_detail")
public class OrderDetail {

    /**
     * A split resets this to null so that the copied line is inserted as a new row.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;

    private String orderNo;

    /** 商品所属商户ID */
    private Integer merId;

    private Integer productId;

    private String productName;

    /** 商品规格 */
    private String sku;

    /** 购买数量 */
    private Integer payNum;

    /** 本行支付金额 */
    private BigDecimal payPrice;
}
