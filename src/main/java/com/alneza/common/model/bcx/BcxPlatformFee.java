/*
 * Maps one row of eb_bcx_platform_fee, the platform service fee charged on an order, which is
 * found by order number and fee type.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 订单平台服务费
 */
@Data
@TableName("eb_bcx_platform_fee")
public class BcxPlatformFee {

    /**
     * The database assigns the id on insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;

    private String orderNo;

    /** 费用类型 */
    private Integer type;

    /** 平台服务费 */
    private BigDecimal platFee;

    /** 扣费优先级: 0 先付平台再转商户, 其他 先付商户再收平台费 */
    private Integer transPriority;
}
