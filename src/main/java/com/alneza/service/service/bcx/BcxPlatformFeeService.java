/*
 * Looks up the platform service fee row for one order and fee type.
 */
package com.alneza.service.service.bcx;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.alneza.common.model.bcx.BcxPlatformFee;
import com.alneza.service.dao.BcxPlatformFeeDao;

import org.springframework.stereotype.Service;

/**
 * 订单平台服务费
 */
@Service
public class BcxPlatformFeeService {

    private final BcxPlatformFeeDao bcxPlatformFeeDao;

    public BcxPlatformFeeService(BcxPlatformFeeDao bcxPlatformFeeDao) {
        this.bcxPlatformFeeDao = bcxPlatformFeeDao;
    }

    public BcxPlatformFee queryByOrderNo(String orderNo, Integer type) {
        // selectOne returns null when nothing matches, so callers get null for an order without a
        // fee row, and it expects at most one row per order and type.
        return bcxPlatformFeeDao.selectOne(new LambdaQueryWrapper<BcxPlatformFee>()
                .eq(BcxPlatformFee::getOrderNo, orderNo)
                .eq(BcxPlatformFee::getType, type));
    }
}
