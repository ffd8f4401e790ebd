/*
 * Reads one configuration value by name, such as pay_channel, from eb_system_config.
 */
package com.alneza.service.dao;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 系统配置
 */
public interface SystemConfigDao {

    @Select("select value from eb_system_config where name = #{name}")
    String getValueByKey(@Param("name") String name);
}
