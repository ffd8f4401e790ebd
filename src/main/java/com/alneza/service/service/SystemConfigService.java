/*
 * Thin service over SystemConfigDao that returns a configuration value by name, or null when no
 * row matches.
 */
package com.alneza.service.service;

import com.alneza.service.dao.SystemConfigDao;

import org.springframework.stereotype.Service;

/**
 * 系统配置
 */
@Service
public class SystemConfigService {

    private final SystemConfigDao systemConfigDao;

    public SystemConfigService(SystemConfigDao systemConfigDao) {
        this.systemConfigDao = systemConfigDao;
    }

    public String getValueByKey(String key) {
        return systemConfigDao.getValueByKey(key);
    }
}
