/*
 * Adjusts a party's frozen wallet balance on one payment channel; a negative amount lowers it. The
 * work is handed to the account mapper's in-place SQL addition.
 */
package com.alneza.service.service;

import com.alneza.service.dao.HuifuWalletAccountDao;

import java.math.BigDecimal;

import org.springframework.stereotype.Service;

/**
 * 钱包账户
 */
@Service
public class CommonWalletService {

    private final HuifuWalletAccountDao huifuWalletAccountDao;

    public CommonWalletService(HuifuWalletAccountDao huifuWalletAccountDao) {
        this.huifuWalletAccountDao = huifuWalletAccountDao;
    }

    /**
     * 该渠道钱包账户的冻结金额加上 amount (可为负)
     */
    public void modifyBalance(String uniId, BigDecimal amount, String payChannel) {
        // The returned row count is ignored, so an unknown uni_id or channel changes nothing and
        // raises no error.
        huifuWalletAccountDao.addFrozenAmount(uniId, amount, payChannel);
    }
}
