/*
 * MyBatis-Plus service for orders; beyond the inherited CRUD, it derives an order's business type
 * as the largest biz_type among its products.
 */
package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.model.order.Order;
import com.alneza.service.dao.OrderDao;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 订单
 */
@Service
public class OrderService extends ServiceImpl<OrderDao, Order> {

    /**
     * 按订单商品得出订单的业务类型
     */
    public Integer getBizTypeByProductsType(List<Integer> productIds) {
        // Products of types 1 and 2 give 2.
        return baseMapper.getBizTypeByProductIds(productIds);
    }
}
