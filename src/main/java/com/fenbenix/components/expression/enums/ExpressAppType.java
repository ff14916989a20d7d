package com.fenbenix.components.expression.enums;

/**
 * 表达式的应用类型（区分使用表达式的页面）
 *
 */
public enum ExpressAppType {
	/**
	 * 用户选择器中使用的表达式
	 */
	USER_SELECTOR_APP,
	/**
	 * 其他应用中使用的表达式
	 */
	OTHER_APP
}
