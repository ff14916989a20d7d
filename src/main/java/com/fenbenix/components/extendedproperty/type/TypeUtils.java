package com.fenbenix.components.extendedproperty.type;

import org.apache.commons.lang.BooleanUtils;

/**
 * 展现类型的工具
 */
public final class TypeUtils {

	private TypeUtils() {
	}

	/**
	 * 配置值是否表示"是"："true"、"yes"、"on"（不分大小写）或 "1"；null 与空串为否
	 */
	public static boolean isBooleanTrue(String value) {
		if (value == null) {
			return false;
		}
		String v = value.trim();
		return "1".equals(v) || BooleanUtils.toBoolean(v);
	}
}
