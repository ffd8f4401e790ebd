/*
 * Moves an order payment between wallet accounts on a payment channel and then passes a
 * platform-fee share on to the platform wallet. transfer() builds a PaymentTransferSnapshot from
 * the command, splits it into trade snapshots, stores them as transaction rows in one database
 * transaction, and calls the subclass's doYePayTransfer. done() later records the wallet trade,
 * marks the row SUCCESS by request sequence number, adjusts frozen balances and, for the main leg,
 * starts the fee leg through doForPlatformTransfer and transferToPlat. transferToPlat ends by
 * calling done() again with the fee flag set. offlinePayPlatTransfer runs the fee leg alone.
 */
package com.alneza.payment.impls;

import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.util.StringUtil;
import com.google.common.collect.Maps;
import com.alneza.bcx.cores.components.JsonProvider;
import com.alneza.bcx.cores.constants.PaymentConstant;
import com.alneza.bcx.cores.exceptions.BadCoreException;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.dto.HuifuWalletTransferDto;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.common.utils.RedisUtil;
import com.alneza.payment.entities.PaymentTransactionEntity;
import com.alneza.payment.mappers.PaymentTransactionMapper;
import com.alneza.payment.mappers.dtos.PaymentStatusUpdateDTO;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.payments.PaymentProvider;
import com.alneza.service.payments.commands.CreateTransferCommand;
import com.alneza.service.payments.commands.DonePaymentCommand;
import com.alneza.service.payments.results.PaymentCommandResult;
import com.alneza.service.payments.snapshots.PaymentTradeSnapshot;
import com.alneza.service.payments.snapshots.PaymentTransferSnapshot;
import com.alneza.service.service.CommonWalletService;
import com.alneza.service.service.SystemConfigService;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StopWatch;

/**
 * Subclasses supply the logger and doYePayTransfer; the response map that doYePayTransfer returns
 * must carry resp_code and resp_desc, and transferToPlat also reads reqSeqId and hfSeqId from it.
 */
public abstract class PaymentProviderAbstract implements PaymentProvider {

    /**
     * "#0.00" keeps at least one integer digit and exactly two decimals, rounding half-even by
     * default: 12.5 → "12.50", 1.005 → "1.00". DecimalFormat is not thread-safe, so each thread
     * has its own.
     */
    protected final static ThreadLocal<DecimalFormat> decimalFormat = ThreadLocal.withInitial(() -> new DecimalFormat("#0.00"));
    private final RedisUtil redisUtil;
    private final RedissonClient redissonClient;
    private final SystemConfigService systemConfigService;
    private final HuifuWalletAccountDao huifuWalletAccountDao;
    private final HuifuWalletTradeDao huifuWalletTradeDao;
    private final TransactionTemplate transactionTemplate;
    private final CommonWalletService commonWalletService;
    private final JsonProvider jsonProvider;
    /**
     * Holds the transaction rows, keyed by each leg's sequence number; done() finds them through
     * the channel's reqSeqId.
     */
    private final PaymentTransactionMapper transactionMapper;

    protected PaymentProviderAbstract(
            RedisUtil redisUtil,
            RedissonClient redissonClient,
            SystemConfigService systemConfigService,
            HuifuWalletAccountDao huifuWalletAccountDao,
            HuifuWalletTradeDao huifuWalletTradeDao,
            TransactionTemplate transactionTemplate,
            CommonWalletService commonWalletService,
            JsonProvider jsonProvider,
            PaymentTransactionMapper transactionMapper) {

        this.redisUtil = redisUtil;
        this.redissonClient = redissonClient;
        this.systemConfigService = systemConfigService;
        this.huifuWalletAccountDao = huifuWalletAccountDao;
        this.huifuWalletTradeDao = huifuWalletTradeDao;
        this.transactionTemplate = transactionTemplate;
        this.commonWalletService = commonWalletService;
        this.jsonProvider = jsonProvider;
        this.transactionMapper = transactionMapper;
    }

    /**
     * Runs only the platform-fee leg: the trades are built with forTransfer false, so no main-leg
     * row is written or sent. It returns null when the fee share is not above zero, and otherwise
     * returns transferToPlat's result with exceptions passed on.
     */
    @Override
    public PaymentCommandResult offlinePayPlatTransfer(CreateTransferCommand command) {

        // 参数验证
        command.validate(this.redisUtil);

        PaymentTransferSnapshot snapshot = this.doValidatePaymentTransferSnapshot(command, false);

        // 平台费大于0才处理
        if (Double.parseDouble(snapshot.getPlatAmount()) > 0) {

            HuifuWalletTransferDto dtoP = new HuifuWalletTransferDto();
            BeanUtils.copyProperties(command, dtoP);
            dtoP.setAmount(snapshot.getPlatAmount());
            // The money leaves the snapshot's in-account and goes to the plat account; under
            // priority 0 these are the platform wallet and the command's in-party respectively.
            dtoP.setOutId(snapshot.getInAccountUniId());
            dtoP.setInId(snapshot.getPlatAccountUniId());
            dtoP.setComment(snapshot.getComment());
            // The sequence number is the order sequence plus "-P" and the priority, e.g. "ORD1"
            // with priority 1 becomes "ORD1-P1"; transferToPlat sends it as reqSeqId.
            dtoP.setBusinessPartnerSeq(dtoP.getBusinessPartnerSeq() + "-P" + command.getSellFeePriority());
            dtoP.setTradeType(snapshot.getTradeType());
            dtoP.setPayChannel(command.getPayChannel());

            HuifuWalletAccountDto outAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByUniId(
                    command.getOutId(),
                    this.getChannelName());
            // With forTransfer false and a fee above zero the collection holds exactly the fee
            // snapshot, which the next() call below depends on.
            Collection<PaymentTradeSnapshot> paymentTradeSnapshots = this.calculatePaymentTrades(false, snapshot, outAccount);

            // done() 按请求流水号更新交易状态, 所以平台费交易也要先存入交易表
            PaymentTransactionEntity entity = PaymentTransactionEntity.create(
                    dtoP.getBusinessPartnerSeq(),
                    command.getBusinessPartnerSeq(),
                    jsonProvider.toJson(paymentTradeSnapshots.iterator().next()));
            entity.setTransactionType(PaymentTransactionEntity.TransactionType.OrderPlatformFee);
            // The row must exist before transferToPlat, because its closing done() call fails when
            // updateStatus finds no row for the reqSeqId.
            this.transactionMapper.insertOrUpdate(entity);

            // Passing false makes any validation or channel failure reach the caller instead of
            // yielding null.
            return this.transferToPlat(dtoP, paymentTradeSnapshots, false);
        }
        return null;
    }

    @Override
    public PaymentCommandResult transfer(CreateTransferCommand command) {

        // 参数验证
        command.validate(this.redisUtil);
        // The payer wallet is checked first, so a payer without a wallet on this channel fails
        // before any config or snapshot work.
        HuifuWalletAccountDto outAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByUniId(
                command.getOutId(),
                this.getChannelName());
        if (outAccount == null) {
            throw new CrmebWalletException("企业未开通钱包功能");
        }

        PaymentTransferSnapshot snapshot = this.doValidatePaymentTransferSnapshot(command, true);

        // Payer and payee on the same wallet: nothing is stored or sent and null is returned.
        if (outAccount.getWalletAccountNo().equals(snapshot.getInWalletAccountNo())) {
            Map<String, Object> response = Maps.newHashMap();
            response.put("resp_code", "00000000");
            response.put("resp_desc", "付方参与者Id相同时跳过支付请求");
            response.put("reqSeqId", PaymentConstant.getPaymentTranNoForMerchant(command.getBusinessPartnerSeq()));
            response.put("hfSeqId", command.getBusinessPartnerSeq());
            return null;
        }

        // With forTransfer true the main leg comes first, followed by the fee leg when the fee
        // share is above zero.
        Collection<PaymentTradeSnapshot> paymentTradeSnapshots = this.calculatePaymentTrades(true, snapshot, outAccount);

        // 这里不管走什么渠道, 这里的快照数据也不能丢, 需要保存到待执行的交易表里
        if (!CollectionUtils.isEmpty(paymentTradeSnapshots)) {
            // Each trade snapshot becomes one row under its own sequence number, linked to the
            // order sequence and holding the snapshot JSON that done() later relies on.
            Collection<PaymentTransactionEntity> transactions = paymentTradeSnapshots.stream()
                    .map(ii -> {

                        PaymentTransactionEntity entity = PaymentTransactionEntity.create(
                                ii.getBusinessPartnerSeq(),
                                command.getBusinessPartnerSeq(),
                                jsonProvider.toJson(ii));

                        entity.setTransactionType(ii.isPlatformFree()
                                ? PaymentTransactionEntity.TransactionType.OrderPlatformFee
                                : PaymentTransactionEntity.TransactionType.OrderFee);
                        // 平台费交易的初始状态为"待处理"
                        if (ii.isPlatformFree()) {
                            entity.setStatus(PaymentTransactionEntity.TransactionStatus.PENDING);
                        }
                        return entity;
                    })
                    .collect(Collectors.toList());

            // Every row is written in one database transaction that commits before the channel is
            // called, so the rows exist even if the call below throws.
            this.transactionTemplate.execute(e -> {

                for (PaymentTransactionEntity entity : transactions) {
                    this.transactionMapper.insertOrUpdate(entity);
                }
                return Boolean.TRUE;
            });
        }

        // 取第一条非平台费交易的流水号作为请求流水号
        String reqSeqId = paymentTradeSnapshots.stream()
                .filter(ii -> !ii.isPlatformFree())
                .map(ii -> ii.getBusinessPartnerSeq())
                .findFirst()
                .orElse(null);
        // A missing main-leg sequence number stops the flow here, after the rows are saved and
        // before the channel is called.
        if (StringUtils.isEmpty(reqSeqId)) {
            throw new BadCoreException("非预期数据: 支付流水号不能为空");
        }

        // Unlike transferToPlat, this request sends only the full order amount, with no
        // freeze/available split.
        Map<String, Object> p = new HashMap<>();

        p.put("outHuifuId", outAccount.getWalletAccountNo());
        p.put("reqSeqId", reqSeqId);
        p.put("scene", "PROTOCOL_WITHHOLD");
        p.put("ordAmt", command.getAmount());
        p.put("inWalletAccountNo", snapshot.getInWalletAccountNo());
        p.put("comment", command.getComment());
        // For example, goods "Tea", number 2 and unit "box" give "Tea×2box".
        p.put("goodDesc", command.getGoodsName() + "×" + command.getGoodsNumber() + command.getGoodsUnit());

        Map<String, Object> response = this.doYePayTransfer(p);

        // "00000000" is the only code taken as success; any other code raises an error carrying
        // resp_desc.
        if (!"00000000".equals(responseText(response, 1))) {
            throw new CrmebWalletException(String.format("支付异常:%s", responseText(response, 2)));
        }

        return PaymentCommandResult.create(response, paymentTradeSnapshots, false);
    }

    public void done(DonePaymentCommand command) {

        command.getReqSeqId();
    }

    /**
     * Chooses the snapshot whose fee flag matches the command: the main leg when forPlatformFree
     * is false, the fee leg when it is true.
     */
    @Override
    public void done(DonePaymentCommand command, Collection<PaymentTradeSnapshot> paymentTradeSnapshots) {

        PaymentTradeSnapshot snapshot = paymentTradeSnapshots.stream()
                .filter(ii -> ii.isPlatformFree() == command.isForPlatformFree())
                .findFirst()
                .orElse(null);

        // The trade insert, the status update and the frozen-balance change commit or roll back
        // together.
        this.transactionTemplate.execute(e -> {

            HuifuWalletTrade huifuWalletTrade = new HuifuWalletTrade();
            huifuWalletTrade.setBusinessCode(snapshot.getBusinessCode());
            huifuWalletTrade.setBusinessPartnerSeq(snapshot.getBusinessPartnerSeq());
            huifuWalletTrade.setReqSeqId(command.getReqSeqId());
            huifuWalletTrade.setHfSeqId(command.getHfSeqId());
            huifuWalletTrade.setCreateTime(snapshot.getCreateTime());
            huifuWalletTrade.setUpdateTime(new Date());
            huifuWalletTrade.setGoodDesc(snapshot.getGoodDesc());
            huifuWalletTrade.setExpendAccountNo(snapshot.getExpendAccountNo());
            huifuWalletTrade.setIncomeAccountNo(snapshot.getIncomeAccountNo());
            huifuWalletTrade.setRemark(snapshot.getRemark());
            huifuWalletTrade.setUniId(snapshot.getUniId());
            huifuWalletTrade.setAmount(snapshot.getAmount());
            huifuWalletTrade.setTradeType(snapshot.getTradeType());
            // The trade record is written with status "P", while calculatePaymentTrades builds the
            // snapshots with "I".
            huifuWalletTrade.setTradeStatus("P");
            huifuWalletTrade.setPayChannel(this.getChannelName());

            this.huifuWalletTradeDao.insertHuifuWalletTrade(huifuWalletTrade);

            // 更新状态
            int affectedCount = this.transactionMapper.updateStatus(
                    PaymentStatusUpdateDTO.create(command.getReqSeqId(),
                            command.getHfSeqId(),
                            PaymentTransactionEntity.TransactionStatus.SUCCESS,
                            "支付成功"));
            // No updated row means the reqSeqId matches no stored transaction; throwing rolls back
            // the trade insert above.
            if (affectedCount <= 0) {
                throw new BadCoreException(String.format("非预期异常: 交易(%s)状态更改无变化", command.getReqSeqId()));
            }

            // 非平台费的冻结交易, 同步更新收款方的冻结金额
            if (!command.isForPlatformFree() && "04".equals(snapshot.getTradeType())) {

                // For example, a lockAmount of "94.00" on a "04" main leg adds 94.00 to the
                // payee's frozen sum.
                this.syncUpdateSumFrozenAmount(snapshot.getInAccountUniId(),
                        "04".equals(snapshot.getTradeType())
                                ? new BigDecimal(snapshot.getLockAmount())
                                : "05".equals(snapshot.getTradeType())
                                ? new BigDecimal("-" + snapshot.getLockAmount())
                                : BigDecimal.ZERO);
            }
            return Boolean.TRUE;
        });

        // The fee leg starts only after the main leg's transaction has committed, so a fee failure
        // never undoes the main-leg records.
        if (!command.isForPlatformFree()) {

            // An empty fee string is rejected here before parseDouble would fail on it.
            if (StringUtils.isEmpty(snapshot.getPlatAmount())) {
                throw new BadCoreException("非预期数据, 平台费不为空字符");
            }

            // 平台费大于0才处理
            if (Double.parseDouble(snapshot.getPlatAmount()) > 0) {

                PaymentTradeSnapshot platformSnapshot = paymentTradeSnapshots.stream()
                        .filter(ii -> ii.isPlatformFree())
                        .findFirst()
                        .orElse(null);
                if (platformSnapshot == null) {
                    throw new BadCoreException("非预期异常: 平台费数据不能为空");
                }

                // This call passes true down to transferToPlat, so fee-leg failures return null
                // instead of failing the completed main leg.
                this.doForPlatformTransfer(platformSnapshot);
            }
        }
    }

    /**
     * Sends the fee leg using the transfer DTO that calculatePaymentTrades stored in the snapshot,
     * with errors swallowed into a null result.
     */
    @Override
    public void doForPlatformTransfer(PaymentTradeSnapshot platformSnapshot) {

        if (platformSnapshot == null) {
            throw new BadCoreException("非预期异常: 平台费数据不能为空");
        }
        HuifuWalletTransferDto dtoP = platformSnapshot.getPlatformTransfer();
        if (dtoP == null) {
            throw new BadCoreException("数据异常: 快照信息的PlatformTransfer不能为空");
        }
        this.transferToPlat(dtoP, Stream.of(platformSnapshot).collect(Collectors.toList()), true);
    }

    /**
     * transferToPlat and syncUpdateSumFrozenAmount log only through this logger.
     */
    protected abstract Logger getLogger();

    /**
     * 校验数据、并创建支付的基本信息
     *
     * @param command                  命令
     * @param calculateLockAmount      是否计算锁定金额（当前未使用）
     * @return {@link PaymentTransferSnapshot}
     */
    protected PaymentTransferSnapshot doValidatePaymentTransferSnapshot(
            CreateTransferCommand command,
            boolean calculateLockAmount) {

        PaymentTransferSnapshot snapshot = PaymentTransferSnapshot.create(command);

        // 交易类型 默认冻结 04
        String tradeType = StringUtils.isEmpty(command.getTradeType()) ? "04" : command.getTradeType();
        // 平台号
        String configPlatNo = systemConfigService.getValueByKey("ws_plat_no");

        snapshot.setPlatAmount(command.getPlatAmount());

        HuifuWalletAccountDto inAccount;
        HuifuWalletAccountDto platAccount;

        // Priority 0 swaps the roles: the platform wallet becomes the in-account, and the
        // command's in-party receives the remainder as the fee leg. With amount 100 and fee 6 the
        // lock amount is 6 and the leg amount is 94.
        if (command.getSellFeePriority() == 0) {
            // 入账方为平台账户, 留存平台费
            snapshot.setLockAmount(command.getPlatAmount());
            // BigDecimal.toString keeps the inputs' scale: "100.00" minus "6.00" gives "94.00",
            // while "100" minus "6" gives "94".
            snapshot.setPlatAmount(new BigDecimal(command.getAmount()).subtract(new BigDecimal(command.getPlatAmount())).toString());
            inAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(configPlatNo);
            platAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByUniId(command.getInId(), this.getChannelName());
        } else {
            // Formatted to two decimals: 100 minus 6 gives "94.00".
            snapshot.setLockAmount(decimalFormat.get().format(new BigDecimal(command.getAmount()).subtract(new BigDecimal(command.getPlatAmount()))));
            // 入账方为收款方账户, 留存扣除平台费后的金额
            inAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByUniId(command.getInId(), this.getChannelName());
            platAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(configPlatNo);
        }

        // 入账账户
        if (inAccount == null) {
            throw new CrmebWalletException("商户数据异常，请联系管理员");
        }

        snapshot.setTradeType(tradeType);
        snapshot.setInAccountUniId(inAccount.getUniId());
        snapshot.setInWalletAccountNo(inAccount.getWalletAccountNo());
        snapshot.setPlatAccountUniId(platAccount.getUniId());
        snapshot.setPlatWalletAccountNo(platAccount.getWalletAccountNo());

        // The text quotes the leg's amount: under priority 0 the remainder (the 94.00 above).
        String comment = command.getSellFeePriority() == 0
                ? ("订单【" + command.getBusinessPartnerSeq() + "】支付商品费：" + snapshot.getPlatAmount() + "元")
                : ("订单【" + command.getBusinessPartnerSeq() + "】支付平台服务费：" + command.getPlatAmount() + "元");

        // 保留一下支付信息
        snapshot.setComment(comment);
        return snapshot;
    }

    /**
     * 支付
     *
     * @param dto                           参数
     * @param tradeSnapshots                快照
     * @param ignoreExceptionWithAsyncRetry 是否忽略异常: true -> 忽略异常并返回null; false -> 抛出异常
     * @return {@link PaymentCommandResult}
     */
    protected PaymentCommandResult transferToPlat(
            HuifuWalletTransferDto dto,
            Collection<PaymentTradeSnapshot> tradeSnapshots,
            boolean ignoreExceptionWithAsyncRetry) {

        // The whole transfer DTO is written to the log as JSON.
        this.getLogger().info(">>>>>>>>> 二级分账业务transferToPlat：{},开始;transferToPlat.param:{}", dto.getBusinessPartnerSeq(), JSONObject.toJSONString(dto));
        // 统计商家打款总耗时
        StopWatch stopWatch = new StopWatch();

        try {

            // The timing covers validation, both account lookups, the channel call and done(); the
            // finally block logs it even when an exception is thrown.
            stopWatch.start();

            // The goods fields are required because goodDesc is built from them; these errors also
            // fall into the catch below and become null when ignoring is on.
            if (StringUtil.isEmpty(dto.getGoodsName())) {
                throw new CrmebWalletException("订单商品名称不能为空");
            }
            if (StringUtil.isEmpty(dto.getGoodsNumber())) {
                throw new CrmebWalletException("订单商品数量不能为空");
            }
            if (StringUtil.isEmpty(dto.getGoodsUnit())) {
                throw new CrmebWalletException("订单商品单位不能为空");
            }

            // For the fee leg, outId is the snapshot's in-account uniId and inId is the plat
            // account uniId, as set in calculatePaymentTrades.
            HuifuWalletAccountDto outAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getOutId(), this.getChannelName());
            if (outAccount == null) {
                throw new CrmebWalletException("二级分账异常：企业未开通钱包功能");
            }

            HuifuWalletAccountDto inAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), this.getChannelName());
            if (inAccount == null) {
                throw new CrmebWalletException("二级分账异常：商户数据异常，请联系管理员");
            }

            // Trade type "04" sends the whole amount as frozen and anything else sends it as
            // available. For example, amount "6" with type "04" gives freezeAmount "6" and
            // availableAmount "0".
            String lockAmount = "0";
            String availableAmount = "0";
            if ("04".equals(dto.getTradeType())) {
                lockAmount = dto.getAmount();
            } else {
                availableAmount = dto.getAmount();
            }

            Map<String, Object> p = new HashMap<>();
            p.put("scene", "PROTOCOL_WITHHOLD");
            p.put("freezeAmount", lockAmount);
            p.put("availableAmount", availableAmount);
            p.put("outHuifuId", outAccount.getWalletAccountNo());

            p.put("reqSeqId", dto.getBusinessPartnerSeq());
            p.put("ordAmt", dto.getAmount());
            // inAmount is always given two decimals: "6" becomes "6.00", while ordAmt keeps the
            // raw string.
            p.put("inAmount", decimalFormat.get().format(new BigDecimal(dto.getAmount())));
            p.put("inWalletAccountNo", inAccount.getWalletAccountNo());
            p.put("comment", dto.getComment());
            p.put("goodDesc", dto.getGoodsName() + "×" + dto.getGoodsNumber() + dto.getGoodsUnit());

            Map<String, Object> response;

            try {
                // Every channel exception is rewrapped with its message, so callers see a single
                // exception type.
                response = this.doYePayTransfer(p);
            } catch (Exception e) {
                this.getLogger().error("===>transferToPlat.二级分账异常：" + e.getMessage());
                throw new CrmebWalletException(
                        "支付异常" + e.getMessage()
                );
            }

            if (!"00000000".equals(responseText(response, 1))) {
                throw new CrmebWalletException(String.format("支付异常:%s", responseText(response, 2)));
            }

            // 成功后记录交易并更新交易状态
            this.done(DonePaymentCommand.create(response.get("reqSeqId").toString(), response.get("hfSeqId").toString(), true), tradeSnapshots);
            return PaymentCommandResult.create(response, tradeSnapshots, true);
        } catch (Exception ex) {
            // 需要忽略异常时返回null, 否则继续抛出
            if (ignoreExceptionWithAsyncRetry) {
                return null;
            } else {
                throw ex;
            }
        } finally {
            stopWatch.stop();
            this.getLogger().info(
                    ">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：{}, 支付确认：succ: 总耗时{}秒",
                    dto.getBusinessPartnerSeq(),
                    stopWatch.getTotalTimeSeconds());
        }
    }

    /**
     * A zero amount makes no service call. Any other amount is passed to modifyBalance with its
     * sign unchanged, for this channel.
     */
    public void syncUpdateSumFrozenAmount(String uniId, BigDecimal amount) {
        // 交易成功后 同步更新
        if (amount.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        this.getLogger().error(">>>>>>>>> 企业冻结金额计算modifyBalance.开始：uniId={}; amount={};", uniId, amount);
        this.commonWalletService.modifyBalance(uniId, amount, this.getChannelName());
    }

    /**
     * Type 1 reads resp_code and any other type reads resp_desc; the value is returned as a
     * string.
     */
    protected static String responseText(Map<String, Object> response, int type) {

        if (type == 1) {
            return response.get("resp_code").toString();
        }

        return response.get("resp_desc").toString();
    }

    /**
     * 支付
     *
     * @return 支付接口的响应
     */
    protected abstract Map<String, Object> doYePayTransfer(
            Map<String, Object> p);

    /**
     * Builds at most two trade snapshots in a fixed order, sharing one creation timestamp and
     * starting in status "I". The main leg, added only when forTransfer is true, goes from the
     * payer's wallet to the in-wallet for the full amount. The fee leg, added when platAmount is
     * above zero, goes from the in-wallet to the plat wallet.
     */
    protected Collection<PaymentTradeSnapshot> calculatePaymentTrades(
            boolean forTransfer,
            PaymentTransferSnapshot snapshot,
            HuifuWalletAccountDto outAccount) {

        Date date = new Date();

        Collection<PaymentTradeSnapshot> snapshots = new ArrayList<>();
        CreateTransferCommand command = snapshot.getCommand();

        if (forTransfer) {

            PaymentTradeSnapshot data = new PaymentTradeSnapshot();
            BeanUtils.copyProperties(command, data);
            data.setBusinessCode(command.getBusinessCode());
            // The main leg's sequence comes from getPaymentTranNoForMerchant and the fee leg's
            // from getPaymentTranNoForPlatform. Rows are stored and later matched under these
            // sequence numbers.
            data.setBusinessPartnerSeq(PaymentConstant.getPaymentTranNoForMerchant(command.getBusinessPartnerSeq()));
            data.setCreateTime(date);
            data.setUpdateTime(date);
            data.setGoodDesc(command.getGoodsName() + "×" + command.getGoodsNumber() + command.getGoodsUnit());
            data.setExpendAccountNo(outAccount.getWalletAccountNo());
            data.setIncomeAccountNo(snapshot.getInWalletAccountNo());
            data.setRemark(command.getComment());
            data.setUniId(outAccount.getUniId());
            data.setAmount(new BigDecimal(command.getAmount()));
            // The snapshot's trade type, which defaults to "04" (frozen) when the command has none.
            data.setTradeType(snapshot.getTradeType());
            data.setTradeStatus("I");
            data.setPayChannel(this.getChannelName());
            data.setPlatformFree(false);
            // done() 据此同步入账方的冻结金额
            data.setLockAmount(snapshot.getLockAmount());
            data.setInAccountUniId(snapshot.getInAccountUniId());

            snapshots.add(data);
        }

        // 平台费大于0才处理
        if (Double.parseDouble(snapshot.getPlatAmount()) > 0) {

            HuifuWalletTransferDto dto = new HuifuWalletTransferDto();
            BeanUtils.copyProperties(command, dto);

            dto.setAmount(snapshot.getPlatAmount());
            dto.setOutId(snapshot.getInAccountUniId());
            dto.setInId(snapshot.getPlatAccountUniId());
            dto.setComment(snapshot.getComment());
            // transfer() stores the fee leg under this sequence, and doForPlatformTransfer sends
            // the leg with it as reqSeqId.
            dto.setBusinessPartnerSeq(PaymentConstant.getPaymentTranNoForPlatform(command.getBusinessPartnerSeq()));
            dto.setTradeType(snapshot.getTradeType());

            PaymentTradeSnapshot platformData = new PaymentTradeSnapshot();
            platformData.setBusinessCode(dto.getBusinessCode());
            platformData.setBusinessPartnerSeq(dto.getBusinessPartnerSeq());
            platformData.setCreateTime(date);
            platformData.setUpdateTime(new Date());
            platformData.setGoodDesc(dto.getGoodsName() + "×" + dto.getGoodsNumber() + dto.getGoodsUnit());
            platformData.setExpendAccountNo(snapshot.getInWalletAccountNo());
            platformData.setIncomeAccountNo(snapshot.getPlatWalletAccountNo());
            platformData.setRemark(dto.getComment());
            // The fee leg is still tagged with the payer's uniId, even though its money leaves the
            // in-account.
            platformData.setUniId(outAccount.getUniId());
            platformData.setAmount(new BigDecimal(dto.getAmount()));
            platformData.setTradeType(dto.getTradeType());
            platformData.setTradeStatus("I");
            platformData.setPayChannel(this.getChannelName());
            platformData.setPlatformFree(true);
            // The embedded DTO carries the goods fields and trade type that doForPlatformTransfer
            // later hands to transferToPlat.
            platformData.setPlatformTransfer(dto);

            snapshots.add(platformData);
        }

        return snapshots;
    }
}
