/*
 * Periodically finds pending order platform fee transactions whose order's fee payment has already
 * succeeded, and hands their request sequence ids to the wallet payment service as one replenish
 * command. Each run builds a single query and reads only the reqSeqId column of up to twenty rows.
 * The ids are then sent in one dispatch. Errors while building or dispatching the command are
 * logged and not rethrown, so rows still pending are picked up again on a later run.
 */
package com.alneza.payment.tasks;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.alneza.payment.entities.PaymentTransactionEntity;
import com.alneza.payment.mappers.PaymentTransactionMapper;
import com.alneza.service.payments.WalletPaymentService;
import com.alneza.service.payments.commands.ReplenishOrderPlatformFeeCommand;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 补充订单平台服务费用任务
 */
@Component("ReplenishOrderPlatformFeeTask")
public class ReplenishOrderPlatformFeeTask {

    private static final Logger logger = LoggerFactory.getLogger(ReplenishOrderPlatformFeeTask.class);

    private final WalletPaymentService paymentService;

    private final PaymentTransactionMapper paymentTransactionMapper;

    public ReplenishOrderPlatformFeeTask(WalletPaymentService paymentService, PaymentTransactionMapper paymentTransactionMapper) {
        this.paymentService = paymentService;
        this.paymentTransactionMapper = paymentTransactionMapper;
    }

    /**
     * The schedule is taken from the payment.replenish-cron property, so the run frequency changes
     * without a code change.
     */
    @Scheduled(cron = "${payment.replenish-cron}")
    public void execute() {
        logger.error("---ReplenishOrderPlatformFeeTask task------auto replenish order platform fee");

        LambdaQueryWrapper<PaymentTransactionEntity> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        // Status and type are stored as enum ordinals, so reordering those enum constants would
        // change which rows match.
        lambdaQueryWrapper = lambdaQueryWrapper.eq(PaymentTransactionEntity::getStatus, PaymentTransactionEntity.TransactionStatus.PENDING.ordinal());
        lambdaQueryWrapper = lambdaQueryWrapper.eq(PaymentTransactionEntity::getTransactionType, PaymentTransactionEntity.TransactionType.OrderPlatformFee.ordinal());

        // 只选择创建时间不晚于当前时间减3分钟的记录
        Calendar calendar = Calendar.getInstance();
        // The cutoff is three minutes before now: a run at 10:00 takes rows created up to 9:57, so
        // a fee leg still in flight is left to the payment that created it.
        calendar.add(Calendar.MINUTE, -3);
        Date expiredTime = calendar.getTime();
        // le keeps rows created exactly at the cutoff.
        lambdaQueryWrapper = lambdaQueryWrapper.le(PaymentTransactionEntity::getCreateTime, expiredTime);
        // 只补偿主交易已成功的订单: 主交易没有付成的订单不收平台费
        lambdaQueryWrapper = lambdaQueryWrapper.apply("business_no in (select business_no from bcx_payment_transactions where status = {0} and transaction_type = {1})",
                PaymentTransactionEntity.TransactionStatus.SUCCESS.ordinal(), PaymentTransactionEntity.TransactionType.OrderFee.ordinal());

        // 限制执行数量
        lambdaQueryWrapper = lambdaQueryWrapper.last(" limit 20");

        // 只选择reqSeqId字段
        lambdaQueryWrapper = lambdaQueryWrapper.select(PaymentTransactionEntity::getReqSeqId);

        // This query runs outside the try block, so a database error here leaves the method
        // instead of being logged below.
        List<Map<String, Object>> transactionMaps = this.paymentTransactionMapper.selectMaps(lambdaQueryWrapper);
        logger.error("补充订单平台费用任务: 数量={}", transactionMaps.size());
        try{
            // String.valueOf turns a missing or null id into the text "null" rather than dropping
            // it.
            Collection<String> rplIds = transactionMaps.stream().map(row-> String.valueOf(row.get("reqSeqId"))).collect(Collectors.toList());
            // An empty result skips the dispatch, so a run with nothing to replenish sends no
            // command.
            if(!CollectionUtils.isEmpty(rplIds)){
                //生成一个ReplenishOrderPlatformFeeCommand命令
                ReplenishOrderPlatformFeeCommand command = ReplenishOrderPlatformFeeCommand.create(rplIds);
                // All selected ids, at most twenty, go in this one command.
                paymentService.dispatch(command);
            }

        } catch (Exception e) {
            // The exception is swallowed, so the scheduler sees a normal return.
            logger.error("ReplenishOrderPlatformFeeTask.execute 执行失败", e);
        }
    }
}
