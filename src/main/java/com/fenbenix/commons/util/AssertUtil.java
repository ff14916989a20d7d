/*
 * Stops a call with IllegalArgumentException on null; the fixed message does not name the
 * argument.
 */
package com.fenbenix.commons.util;

/**
 * 参数断言
 */
public final class AssertUtil {

	private AssertUtil() {
	}

	/**
	 * 对象为 null 时抛出 IllegalArgumentException
	 */
	public static void notNull(Object object) {
		if (object == null) {
			throw new IllegalArgumentException("the argument must not be null");
		}
	}
}
