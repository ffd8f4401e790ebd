/*
 * Posts form parameters to the MYbank gateway path named by the business code and parses the JSON
 * reply into a map.
 */
package com.alneza.service.wangshang.api;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alneza.service.wangshang.constants.WSBusiCode;

import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 网商接口请求: 把参数以表单发往网关地址(配置 wangshang.gateway)下的业务码路径, 返回网关的 JSON 响应
 */
@Component
public class WSApiRequest {

    /**
     * Static so that api can be called without the bean, but it is filled by the setter, so the
     * bean must exist before the first call.
     */
    private static String gateway;

    @Value("${wangshang.gateway}")
    public void setGateway(String gateway) {
        WSApiRequest.gateway = gateway;
    }

    public static Map<String, Object> api(WSBusiCode busiCode, Map<String, Object> params) {
        // DKQUERY posts to the gateway address plus /DKQUERY, and the parsed map holds the trade
        // status under TRANS_STAT.
        return JSON.parseObject(HttpUtil.post(gateway + "/" + busiCode.name(), params));
    }
}
