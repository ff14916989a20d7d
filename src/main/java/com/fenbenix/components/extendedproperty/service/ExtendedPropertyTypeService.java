package com.fenbenix.components.extendedproperty.service;

import com.fenbenix.components.extendedproperty.model.TypeConfiguration;
import com.fenbenix.components.extendedproperty.type.ExtendedPropertyType;

import java.util.Map;

/**
 * 展现类型服务
 */
public interface ExtendedPropertyTypeService {

	/**
	 * 适用于该数据库类型与控件的展现类型：实现类全名 -> 显示名称
	 */
	Map<String, String> getTypes(String sqlType, String htmlType);

	/**
	 * 展现类型配置项的录入 HTML
	 */
	String getConfigrationHtml(String typeClassName);

	/**
	 * 按实现类全名取展现类型，没有时返回 null
	 */
	ExtendedPropertyType getTypeByClassName(String typeClassName);

	/**
	 * 按配置渲染展现类型
	 */
	String renderType(TypeConfiguration configuration);
}
