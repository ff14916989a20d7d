/*
 * Parses a comma-separated setting from PropertyGetter into an ordered key-to-name map.
 */
package com.fenbenix.commons.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 枚举的显示名称，取自设置文件：一个键一行，值为逗号分隔的 "键:显示名"，例如
 * enums.SQLType=VARCHAR:字符串,INTEGER:整数,DOUBLE:小数,DATE:日期
 */
public final class EnumUtils {

	private EnumUtils() {
	}

	/**
	 * 按设置中的顺序返回键与显示名；键未设置时返回空 Map。没有冒号的项以自身为显示名。
	 */
	public static Map<String, String> getEnumKeyValue(String key) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (StringUtils.isBlank(key)) {
			return result;
		}
		String setting = PropertyGetter.getString(key);
		if (StringUtils.isBlank(setting)) {
			return result;
		}
		// Example: "A:x, B,,C:" gives A=x, B=B, and C with an empty name; the empty item is
		// skipped.
		for (String item : setting.split(",")) {
			String entry = item.trim();
			if (entry.length() == 0) {
				continue;
			}
			// Only the first colon splits, so K:a:b maps K to a:b.
			int index = entry.indexOf(':');
			if (index < 0) {
				result.put(entry, entry);
			} else {
				result.put(entry.substring(0, index).trim(), entry.substring(index + 1).trim());
			}
		}
		return result;
	}
}
