/*
 * Static helpers for two jobs: reading yes/no setting values, and HTML-escaping arrays of values
 * before they are shown.
 */
package com.fenbenix.components.extendedproperty.type;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringEscapeUtils;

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
		// Trimming first lets " 1 " or " on " count as true; text that is empty after trimming is
		// false.
		String v = value.trim();
		return "1".equals(v) || BooleanUtils.toBoolean(v);
	}

	/**
	 * 各值转义为 HTML 文本，供查看时显示；null 仍为 null
	 */
	public static String[] escapeHtml(String[] values) {
		if (values == null) {
			return null;
		}
		// Escaping fills a new array and leaves the caller's array unchanged; for example "<b>"
		// becomes "&lt;b&gt;".
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = StringEscapeUtils.escapeHtml(values[i]);
		}
		return result;
	}
}
