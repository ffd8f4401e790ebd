package com.alneza.service.config;

/**
 * 支付渠道, name 即渠道实现的 bean 名称(系统配置 pay_channel 的值)
 */
public enum PaymentChannel {
    HUIFU("HUIFU"),
    WANGSHANG("WANGSHANG");

    private final String name;

    PaymentChannel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
