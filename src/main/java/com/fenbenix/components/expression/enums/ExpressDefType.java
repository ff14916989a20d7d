package com.fenbenix.components.expression.enums;

/**
 * 表达式的定义类型
 *
 */
public enum ExpressDefType {
	/**
	 * 预置变量
	 */
	SYSTEM_VARIABLE,
	/**
	 * 预置函数
	 */
	SYSTEM_FUNCTION,
	/**
	 * 自定义函数
	 */
	CUSTOM_FUNCTION
}
