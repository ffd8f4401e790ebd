/*
 * Starts the Spring Boot payment module: with no arguments it keeps running with scheduling and
 * async execution enabled, and with pay ORDER_NO PAYER PAYEE it pays one order and exits. The
 * one-shot path loads the order, wraps it with the payer and payee identity numbers in a payment
 * command, and passes that command to WalletPaymentService.dispatch. A true result gives exit code
 * 0, and a false result or any exception gives 1. Background tasks run on the
 * ThreadPoolTaskExecutor, which has to drain before the context is closed.
 */
package com.alneza.payment;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.alneza.common.model.merchant.Merchant;
import com.alneza.common.model.order.Order;
import com.alneza.common.model.user.User;
import com.alneza.service.payments.WalletPaymentService;
import com.alneza.service.payments.commands.CreatePaymentCommand;
import com.alneza.service.service.OrderService;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 支付模块的启动: 无参数时作为服务运行(按计划补偿平台费);
 * pay ORDER_NO PAYER_IDENTITY_NO PAYEE_IDENTITY_NO 支付一个订单后退出
 */
@SpringBootApplication(scanBasePackages = "com.alneza")
@MapperScan({"com.alneza.payment.mappers", "com.alneza.service.dao"})
@EnableScheduling
@EnableAsync
public class PaymentApplication {

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(PaymentApplication.class, args);
        // Any other argument count or first word leaves the application running as a service.
        if (args.length == 4 && "pay".equals(args[0])) {
            // The exit code is fixed here, before shutdown, so it reflects only the payment
            // outcome.
            int exitCode = pay(context, args[1], args[2], args[3]) ? 0 : 1;
            // 先等后台拆单完成: 关闭容器时数据源会先于线程池关闭
            context.getBean(ThreadPoolTaskExecutor.class).shutdown();
            // SpringApplication.exit closes the context and returns the generator's code, which
            // System.exit then uses as the process status.
            System.exit(SpringApplication.exit(context, () -> exitCode));
        }
    }

    // Catches every exception, wallet validation errors included, and turns it into a printed
    // failure line and a false result.
    private static boolean pay(ConfigurableApplicationContext context, String orderNo, String payerIdentityNo, String payeeIdentityNo) {
        try {
            boolean paid = context.getBean(WalletPaymentService.class).dispatch(
                    createPaymentCommand(context.getBean(OrderService.class), orderNo, payerIdentityNo, payeeIdentityNo));
            System.out.println("订单(" + orderNo + ")支付" + (paid ? "成功" : "失败"));
            return paid;
        } catch (Exception e) {
            System.out.println("订单(" + orderNo + ")支付失败: " + e);
            return false;
        }
    }

    /**
     * 商城结账的一步: 订单与付款、收款双方(证件号即钱包的 uni_id)组成支付命令
     */
    static CreatePaymentCommand createPaymentCommand(OrderService orderService, String orderNo, String payerIdentityNo, String payeeIdentityNo) {
        Order order = orderService.getOne(new LambdaQueryWrapper<Order>().eq(Order::getOrderNo, orderNo));
        // Only the identity numbers are set, because they serve as the wallet uni_ids of payer and
        // payee.
        User user = new User();
        user.setIdentityNo(payerIdentityNo);
        Merchant merchant = new Merchant();
        merchant.setIdentityNo(payeeIdentityNo);
        return CreatePaymentCommand.create(order, user, merchant);
    }
}
