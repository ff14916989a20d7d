/*
 * Spring bean named "enumDataSourceImpl" that supplies select options from settings. It turns the
 * caller's key into a full "enums." setting key and passes it to EnumUtils, which builds the
 * option map.
 */
package com.fenbenix.components.taglibs.htmltag.datasource.impl;

import com.fenbenix.commons.util.EnumUtils;
import com.fenbenix.components.taglibs.htmltag.datasource.HtmlTagDataSource;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 枚举数据源：可选项取自设置文件中的 enums.* 键（格式见 EnumUtils）。
 * 键可写全名 "enums.SQLType"，也可省略前缀写 "SQLType"。
 */
@Component("enumDataSourceImpl")
public class EnumDataSourceImpl implements HtmlTagDataSource {

	private static final String ENUM_KEY_PREFIX = "enums.";

	@Override
	public Map<String, String> getDataSourceMap(String key) {
		// A null, empty or whitespace-only key gets a new empty map, and settings are never read.
		if (StringUtils.isBlank(key)) {
			return new LinkedHashMap<String, String>();
		}
		String settingKey = key.trim();
		// The prefix test is case-sensitive: " SQLType " becomes "enums.SQLType", and
		// "enums.SQLType" passes through unchanged.
		if (!settingKey.startsWith(ENUM_KEY_PREFIX)) {
			settingKey = ENUM_KEY_PREFIX + settingKey;
		}
		return EnumUtils.getEnumKeyValue(settingKey);
	}
}
