package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.order.OrderDetail;

/**
 * 订单详情
 */
public interface OrderDetailDao extends BaseMapper<OrderDetail> {
}
