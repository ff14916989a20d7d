package com.fenbenix.commons.util;

import java.util.UUID;

/**
 * SQL 相关的工具
 */
public final class SqlUtil {

	private SqlUtil() {
	}

	/**
	 * 新记录的主键：随机 UUID 字符串（36 位）
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
