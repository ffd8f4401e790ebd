/*
 * Reads and updates eb_huifu_wallet_account: an account is found either by uni_id within one
 * payment channel or by wallet number alone, and frozen_amount is adjusted by an addition done in
 * SQL, so concurrent adjustments add up and none overwrites another.
 */
package com.alneza.service.dao;

import com.alneza.common.dto.HuifuWalletAccountDto;

import java.math.BigDecimal;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 钱包账户
 */
public interface HuifuWalletAccountDao {

    /**
     * Returns null when the party has no wallet on that channel.
     */
    @Select("select uni_id, wallet_account_no from eb_huifu_wallet_account where uni_id = #{uniId} and pay_channel = #{payChannel}")
    HuifuWalletAccountDto getHuifuWalletAccountByUniId(@Param("uniId") String uniId, @Param("payChannel") String payChannel);

    /**
     * Has no channel filter, so the wallet number is matched across all channels.
     */
    @Select("select uni_id, wallet_account_no from eb_huifu_wallet_account where wallet_account_no = #{walletNo}")
    HuifuWalletAccountDto getHuifuWalletAccountByWalletNo(@Param("walletNo") String walletNo);

    /**
     * 冻结金额加上 amount
     */
    @Update("update eb_huifu_wallet_account set frozen_amount = frozen_amount + #{amount} where uni_id = #{uniId} and pay_channel = #{payChannel}")
    int addFrozenAmount(@Param("uniId") String uniId, @Param("amount") BigDecimal amount, @Param("payChannel") String payChannel);
}
