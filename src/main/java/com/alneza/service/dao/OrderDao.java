package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.order.Order;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 订单
 */
public interface OrderDao extends BaseMapper<Order> {

    /**
     * 商品的业务类型, 商品类型不同时取最大的
     */
    @Select("<script>select max(biz_type) from eb_product where id in "
            + "<foreach collection='productIds' item='id' open='(' separator=',' close=')'>#{id}</foreach></script>")
    Integer getBizTypeByProductIds(@Param("productIds") List<Integer> productIds);
}
