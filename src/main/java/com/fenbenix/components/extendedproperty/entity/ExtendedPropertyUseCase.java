package com.fenbenix.components.extendedproperty.entity;

/**
 * 内置的属性配置使用范围；配置的 useCase 存其名称，调用方也可使用自己的范围名称
 */
public enum ExtendedPropertyUseCase {

	/**
	 * 人员选择器中显示的属性
	 */
	USER_SELECTOR
}
