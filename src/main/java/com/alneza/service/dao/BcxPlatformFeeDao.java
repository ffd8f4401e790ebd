package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxPlatformFee;

/**
 * 订单平台服务费
 */
public interface BcxPlatformFeeDao extends BaseMapper<BcxPlatformFee> {
}
