/*
 * Contract for storing plugin configurations by plugin name and reading them back, either all at
 * once or one by name.
 */
package com.fenbenix.components.pluginsconfig.service;

import com.fenbenix.components.pluginsconfig.entity.PluginsConfig;

import java.util.List;

/**
 * 插件配置服务
 */
public interface PluginsConfigService {

	/**
	 * 保存插件配置：keys 与 values 按下标成对，已有同名配置时覆盖其配置项
	 */
	public void saveOrUpdateConfig(String name, String[] keys, String[] values);

	public List<PluginsConfig> selectAllPluginsInfo();

	/**
	 * 按名称查询，没有时返回 null
	 */
	public PluginsConfig selectPluginsInfoByName(String name);
}
