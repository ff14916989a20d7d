/*
 * Stores and reads named plugin settings through CommonDao, keeping each name's key/value pairs as
 * one JSON string in the properties field. Saving looks the name up first, then either updates the
 * first match or creates a new record with a generated id, and merges in both cases.
 */
package com.fenbenix.components.pluginsconfig.service.impl;

import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.commons.util.JacksonUtils;
import com.fenbenix.components.pluginsconfig.entity.PluginsConfig;
import com.fenbenix.components.pluginsconfig.service.PluginsConfigService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class PluginsConfigServiceImpl implements PluginsConfigService {
	@Resource
	private CommonDao commonDao;

	@Override
	public void saveOrUpdateConfig(String name, String[] keys, String[] values) {
		String jpql = "from PluginsConfig a  where a.name=?";
		List<Object> configList = commonDao.find(jpql, new Object[] { name });
		PluginsConfig config = null;
		if (configList.size() == 0) {
			config = new PluginsConfig();
			config.setName(name);
			// The id is the decimal text of a random UUID's high 64 bits, so it may begin with a
			// minus sign.
			config.setId(UUID.randomUUID().getMostSignificantBits() + "");
		} else {
			config = (PluginsConfig) configList.get(0);
		}
		config.setProperties(getProperties(keys, values));
		commonDao.merge(config);
	}

	private String getProperties(String[] keys, String[] values) {
		Map<String, String> map = new HashMap<String, String>();
		// Keys and values pair by index, so values needs at least keys.length entries, and a
		// repeated key keeps its last value.
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], values[i]);
		}

		return JacksonUtils.toJson(map);
	}

	@Override
	public List<PluginsConfig> selectAllPluginsInfo() {
		return commonDao.findAll(PluginsConfig.class);
	}

	@Override
	public PluginsConfig selectPluginsInfoByName(String name) {
		String jpql = "from PluginsConfig a  where a.name=?";
		List<Object> configList = commonDao.find(jpql, new Object[] { name });
		if (configList.size() > 0) {
			return (PluginsConfig) configList.get(0);
		}
		return null;
	}
}
