/*
 * Bundles the order, the paying user and the receiving merchant that WalletPaymentService.dispatch
 * needs to pay one order; create only assigns the three fields, with no checks.
 */
package com.alneza.service.payments.commands;

import com.alneza.common.model.merchant.Merchant;
import com.alneza.common.model.order.Order;
import com.alneza.common.model.user.User;

import lombok.Data;

/**
 * 支付订单: 用户付款给商户
 */
@Data
public class CreatePaymentCommand {

    private Order order;

    private User user;

    private Merchant merchant;

    public static CreatePaymentCommand create(Order order, User user, Merchant merchant) {
        CreatePaymentCommand command = new CreatePaymentCommand();
        command.setOrder(order);
        command.setUser(user);
        command.setMerchant(merchant);
        return command;
    }
}
