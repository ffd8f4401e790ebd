/*
 * MyBatis-Plus service for order detail lines that adds a lookup of all lines of one order number.
 */
package com.alneza.service.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.model.order.OrderDetail;
import com.alneza.service.dao.OrderDetailDao;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 订单详情
 */
@Service
public class OrderDetailService extends ServiceImpl<OrderDetailDao, OrderDetail> {

    public List<OrderDetail> getByOrderNo(String orderNo) {
        // Returns an empty list, not null, when the order has no lines.
        return list(new LambdaQueryWrapper<OrderDetail>().eq(OrderDetail::getOrderNo, orderNo));
    }
}
