/*
 * Mapper for wallet trade records; insertHuifuWalletTrade only delegates to the inherited insert
 * and returns its row count.
 */
package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.huifu.HuifuWalletTrade;

/**
 * 钱包交易记录
 */
public interface HuifuWalletTradeDao extends BaseMapper<HuifuWalletTrade> {

    default int insertHuifuWalletTrade(HuifuWalletTrade trade) {
        return insert(trade);
    }
}
