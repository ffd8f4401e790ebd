/*
 * Exposes Redisson's atomic set-if-absent with an expiry in seconds, used as a short guard against
 * a transfer being submitted twice.
 */
package com.alneza.common.utils;

import java.time.Duration;

import org.redisson.api.RedissonClient;
import org.springframework.stereotype.Component;

/**
 * Redis 工具
 */
@Component
public class RedisUtil {

    private final RedissonClient redissonClient;

    public RedisUtil(RedissonClient redissonClient) {
        this.redissonClient = redissonClient;
    }

    /**
     * 键不存在时写入并设置过期秒数; 已存在时返回 false
     */
    public boolean setIfAbsent(String key, Object value, long seconds) {
        // Atomic in Redis, so of two concurrent callers only one gets true until the key expires.
        return redissonClient.getBucket(key).setIfAbsent(value, Duration.ofSeconds(seconds));
    }
}
