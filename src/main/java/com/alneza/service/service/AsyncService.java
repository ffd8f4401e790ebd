/*
 * Splits a paid order into one child order per merchant on a background thread. The order's detail
 * lines are grouped by merId, and each group becomes a new order copied from the parent, numbered
 * parent-merId, pointing back at the parent and priced at the sum of its lines. The lines are then
 * inserted again under the child number. The split runs in one Spring transaction on that thread.
 */
package com.alneza.service.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.alneza.common.model.order.Order;
import com.alneza.common.model.order.OrderDetail;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 后台任务
 */
@Service
public class AsyncService {

    private final OrderService orderService;

    private final OrderDetailService orderDetailService;

    public AsyncService(OrderService orderService, OrderDetailService orderDetailService) {
        this.orderService = orderService;
        this.orderDetailService = orderDetailService;
    }

    /**
     * 支付成功后拆单: 订单的商品行按商户分组, 每个商户一个子订单, 子订单指向被拆的订单
     */
    @Async
    @Transactional
    public void orderPaySuccessSplit(String orderNo) {
        Order order = orderService.getOne(new LambdaQueryWrapper<Order>().eq(Order::getOrderNo, orderNo));
        // groupingBy throws on a null key, so every detail line must carry a merId.
        Map<Integer, List<OrderDetail>> merchantDetails = orderDetailService.getByOrderNo(orderNo).stream()
                .collect(Collectors.groupingBy(OrderDetail::getMerId));
        merchantDetails.forEach((merId, details) -> {
            Order merchantOrder = new Order();
            // Copying everything except id gives the child the parent's paid flag, status and pay
            // time, and leaves the id for the database to assign.
            BeanUtils.copyProperties(order, merchantOrder, "id");
            // Order A100 with lines of merchant 7 gives child A100-7, as the tests expect.
            merchantOrder.setOrderNo(orderNo + "-" + merId);
            merchantOrder.setPlatOrderNo(orderNo);
            merchantOrder.setMerId(merId);
            // Lines of 30.00 and 70.00 give 100.00; starting from ZERO keeps the sum defined for
            // any group.
            merchantOrder.setPayPrice(details.stream().map(OrderDetail::getPayPrice).reduce(BigDecimal.ZERO, BigDecimal::add));
            orderService.save(merchantOrder);
            details.forEach(detail -> {
                // With a null id, saveBatch inserts copies, and the original rows stay under the
                // parent order number.
                detail.setId(null);
                detail.setOrderNo(merchantOrder.getOrderNo());
            });
            orderDetailService.saveBatch(details);
        });
    }
}
