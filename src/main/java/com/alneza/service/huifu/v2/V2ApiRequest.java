/*
 * Posts form parameters to the Huifu gateway path named by the business code and parses the JSON
 * reply into a map.
 */
package com.alneza.service.huifu.v2;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alneza.service.huifu.constants.HFBusiCode;

import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 汇付接口请求: 把参数以表单发往网关地址(配置 huifu.gateway)下的业务码路径, 返回网关的 JSON 响应
 */
@Component
public class V2ApiRequest {

    /**
     * Static so that api can be called without the bean, but Spring fills it through the setter,
     * so the bean must exist before the first call.
     */
    private static String gateway;

    @Value("${huifu.gateway}")
    public void setGateway(String gateway) {
        V2ApiRequest.gateway = gateway;
    }

    public static Map<String, Object> api(HFBusiCode busiCode, Map<String, Object> params) {
        // YEPAY, for example, posts to the gateway address plus /YEPAY.
        return JSON.parseObject(HttpUtil.post(gateway + "/" + busiCode.name(), params));
    }
}
