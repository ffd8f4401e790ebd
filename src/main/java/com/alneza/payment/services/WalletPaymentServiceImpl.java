/*
 * A wallet payment service that turns order-payment and fee-retry commands into calls on one
 * PaymentProvider, picked at construction from the config key "pay_channel". For an order, it
 * loads the details, derives a business type from all product ids, and transfers the pay price if
 * it is positive. One database transaction then records the transfer and marks the order paid.
 * Non-offline orders next start an asynchronous split. A retry command reloads PENDING
 * platform-fee transactions and replays each stored trade snapshot, marking each failure FAILED
 * with the exception text.
 */
package com.alneza.payment.services;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.alneza.bcx.cores.components.JsonProvider;
import com.alneza.bcx.cores.exceptions.BadCoreException;
import com.alneza.common.constants.OrderConstants;
import com.alneza.common.model.bcx.BcxPlatformFee;
import com.alneza.common.model.merchant.Merchant;
import com.alneza.common.model.order.Order;
import com.alneza.common.model.order.OrderDetail;
import com.alneza.common.model.user.User;
import com.alneza.payment.IocResolve;
import com.alneza.payment.entities.PaymentTransactionEntity;
import com.alneza.payment.mappers.PaymentTransactionMapper;
import com.alneza.payment.mappers.dtos.PaymentStatusUpdateDTO;
import com.alneza.service.payments.PaymentProvider;
import com.alneza.service.payments.WalletPaymentService;
import com.alneza.service.payments.commands.CreatePaymentCommand;
import com.alneza.service.payments.commands.CreateTransferCommand;
import com.alneza.service.payments.commands.DonePaymentCommand;
import com.alneza.service.payments.commands.ReplenishOrderPlatformFeeCommand;
import com.alneza.service.payments.results.PaymentCommandResult;
import com.alneza.service.payments.snapshots.PaymentTradeSnapshot;
import com.alneza.service.service.AsyncService;
import com.alneza.service.service.OrderDetailService;
import com.alneza.service.service.OrderService;
import com.alneza.service.service.SystemConfigService;
import com.alneza.service.service.bcx.BcxPlatformFeeService;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.CollectionUtils;

/**
 * 钱包支付服务
 */
@Service
public class WalletPaymentServiceImpl implements WalletPaymentService {
    private static final Logger logger = LoggerFactory.getLogger(WalletPaymentServiceImpl.class);

    private final OrderDetailService orderDetailService;

    private final OrderService orderService;

    private final BcxPlatformFeeService bcxPlatformFeeService;

    private final TransactionTemplate transactionTemplate;

    private final AsyncService asyncService;

    /**
     * Fixed for the life of the bean; every order and retry uses this one channel.
     */
    private final PaymentProvider paymentProvider;

    private final PaymentTransactionMapper paymentTransactionMapper;

    private final JsonProvider jsonProvider;

    public WalletPaymentServiceImpl(OrderDetailService orderDetailService,
                                    OrderService orderService,
                                    BcxPlatformFeeService bcxPlatformFeeService,
                                    TransactionTemplate transactionTemplate,
                                    SystemConfigService systemConfigService,
                                    AsyncService asyncService,
                                    IocResolve iocResolve,
                                    PaymentTransactionMapper paymentTransactionMapper, JsonProvider jsonProvider) {
        this.orderDetailService = orderDetailService;
        this.orderService = orderService;
        this.bcxPlatformFeeService = bcxPlatformFeeService;
        this.transactionTemplate = transactionTemplate;
        this.asyncService = asyncService;
        this.paymentTransactionMapper = paymentTransactionMapper;
        this.jsonProvider = jsonProvider;
        // The config value is read once, so a later change only affects a newly created instance.
        String channelName = systemConfigService.getValueByKey("pay_channel");
        this.paymentProvider = iocResolve.resolve(channelName, PaymentProvider.class);
    }

    public boolean dispatch(CreatePaymentCommand command) {
        Order order = command.getOrder();
        // Only the first detail supplies the product name, sku and count below; an order with no
        // details fails with an index error at get(0).
        List<OrderDetail> orderDetails = orderDetailService.getByOrderNo(order.getOrderNo());
        List<Integer> productIds = orderDetails.stream().map(OrderDetail::getProductId).collect(Collectors.toList());
        Integer bizType = orderService.getBizTypeByProductsType(productIds);
        return walletFreezeAndPay(order, orderDetails.get(0), bizType, command.getUser(), command.getMerchant());
    }

    @Override
    public boolean dispatch(ReplenishOrderPlatformFeeCommand command) {
        // A null or empty id list is rejected before any query runs.
        if(CollectionUtils.isEmpty(command.getReplenishTransactionIds())){
            throw new BadCoreException("补偿支付的Id信息不能为空");
        }
        LambdaQueryWrapper<PaymentTransactionEntity> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.in(PaymentTransactionEntity::getReqSeqId, command.getReplenishTransactionIds());
        // Status and type are matched against enum ordinals, so reordering those enum constants
        // changes which rows are found.
        lambdaQueryWrapper.in(PaymentTransactionEntity::getStatus, PaymentTransactionEntity.TransactionStatus.PENDING.ordinal());
        lambdaQueryWrapper.in(PaymentTransactionEntity::getTransactionType, PaymentTransactionEntity.TransactionType.OrderPlatformFee.ordinal());
        // The query is narrowed to the three columns the replay needs.
        lambdaQueryWrapper = lambdaQueryWrapper.select(PaymentTransactionEntity::getReqSeqId, PaymentTransactionEntity::getSnapshotJson,
                PaymentTransactionEntity::getHfSeqId);
        Collection<Map<String, Object>> transactions = paymentTransactionMapper.selectMaps(lambdaQueryWrapper);
        // No matching rows ends the call with an exception, even when some ids were given.
        if(CollectionUtils.isEmpty(transactions)){
            throw new BadCoreException("未找到符合的交易信息");
        }
        // Each transaction is replayed on its own; a failure is recorded and the loop goes on to
        // the next one.
        for (Map<String, Object> entity : transactions) {
            String snapshotJson = (String) entity.get("snapshot_json");
            String reqSeqId = (String) entity.get("reqSeqId");
            String hfSeqId = (String) entity.get("hf_seq_id");
            try {
                PaymentTradeSnapshot snapshot = jsonProvider.toObject(snapshotJson, PaymentTradeSnapshot.class);
                paymentProvider.doForPlatformTransfer(snapshot);
            }catch (Exception ex){
                // The FAILED status is written in its own transaction, keeping the hf_seq_id read
                // earlier and storing ex.toString() as the message.
                transactionTemplate.execute(transactionStatus -> {
                    paymentTransactionMapper.updateStatus(PaymentStatusUpdateDTO.create(reqSeqId, hfSeqId, PaymentTransactionEntity.TransactionStatus.FAILED, ex.toString()));
                    return Boolean.TRUE;
                });
                logger.error("平台费用支付异常:{}", reqSeqId, ex);
            }
        }
        // Returns false whatever the replays did; outcomes show only in the stored statuses and
        // the log.
        return false;
    }

    private Boolean walletFreezeAndPay(Order order, OrderDetail orderDetail, Integer bizType, User user, Merchant merchant) {
        // The fee record is dereferenced when the price is positive, so such orders need one to
        // exist; a null platFee value falls back to "0" below.
        BcxPlatformFee platFee = bcxPlatformFeeService.queryByOrderNo(order.getOrderNo(), 0);
        //商品描述
        String productDesc = new StringBuilder()
                .append(orderDetail.getProductName())
                .append("(")
                .append(orderDetail.getSku())
                .append(") * ")
                .append(orderDetail.getPayNum()).toString();
        PaymentCommandResult paymentCommandResult = null;
        // compareTo ignores scale, so a price of 0.00 counts as zero and, like a negative price,
        // skips any transfer.
        if (order.getPayPrice().compareTo(BigDecimal.ZERO) > 0) {
            //冻结
            CreateTransferCommand command = new CreateTransferCommand();
            // toPlainString keeps amounts free of exponent notation; for example, 1E+2 becomes
            // "100". bizType must not be null here, because of toString.
            command
                    .setAmount(order.getPayPrice().toPlainString())
                    .setBusinessCode(bizType.toString())
                    .setBusinessPartnerSeq(order.getOrderNo())
                    .setComment(productDesc)
                    .setGoodsName(orderDetail.getProductName())
                    .setGoodsUnit(orderDetail.getSku())
                    .setGoodsNumber(String.valueOf(orderDetail.getPayNum()))
                    .setInId(merchant.getIdentityNo())
                    .setSellFeePriority(platFee.getTransPriority())
                    .setNeedActiveCode("0")
                    .setOutId(user.getIdentityNo())
                    .setPlatAmount(platFee.getPlatFee() != null ? platFee.getPlatFee().toPlainString() : "0");
            try {
                // Business type 1 maps to trade type "03"; every other value maps to "04".
                if (bizType.equals(1)) {
                    command.setTradeType("03");
                } else {
                    command.setTradeType("04");
                }
                // The pay-type test ignores case; a null pay type takes the regular transfer.
                if( "offline".equalsIgnoreCase(order.getPayType())){
                    paymentCommandResult = paymentProvider.offlinePayPlatTransfer(command);
                }else{
                    paymentCommandResult = paymentProvider.transfer(command);
                }

            } catch (Exception exception) {
                logger.error("企业钱包支付，冻结失败，orderNo = {}", order.getOrderNo(), exception);
                // Rethrowing stops the flow, so the order is not marked paid after a failed
                // transfer.
                throw exception;
            }
        } else {
            logger.info("订单金额小等于0，众邦商城不走支付流程，直接成功");
        }
        // An effectively final copy that the transaction lambda can capture.
        PaymentCommandResult finalPaymentCommandResult = paymentCommandResult;
        // Recording the transfer and updating the order share one transaction, so a failure in
        // either rolls back both.
        transactionTemplate.execute(transactionStatus -> {
            // Runs only when the main leg was transferred: a fee leg's result (offline orders) is
            // recorded by transferToPlat already. Zero-price orders only get their order fields
            // updated.
            if (finalPaymentCommandResult != null && !finalPaymentCommandResult.isForPlatformFree())
                paymentProvider.done(DonePaymentCommand.create(finalPaymentCommandResult.getReqSeqId(), finalPaymentCommandResult.getHfSeqId(), false), finalPaymentCommandResult.getPaymentTradeSnapshots());
            order.setPaid(true);
            order.setBizType(bizType);
            order.setPayTime(DateUtil.date());
            // Only an order waiting for payment moves to waiting for shipping; any other status is
            // kept as it is.
            if (order.getStatus().intValue() == OrderConstants.ORDER_STATUS_WAIT_PAY.intValue()) {
                order.setStatus(OrderConstants.ORDER_STATUS_WAIT_SHIPPING);
            }
            orderService.updateById(order);
            return true;
        });

        // Runs after the transaction has committed, and only for orders whose pay type is not
        // "offline".
        if (!"offline".equalsIgnoreCase(order.getPayType())) {
            logger.error("执行线下拆单操作:orderNo={}; payType={}", order.getOrderNo(), order.getPayType());
            asyncService.orderPaySuccessSplit(order.getOrderNo());
        }
        // Reaching this line always yields true; failures leave through the exceptions above.
        return true;
    }

    protected void donePaymentForOrder(Order order, Integer bizType) {
    }
}
