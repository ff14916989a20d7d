/*
 * Main service for extended properties. Queries return one map per row. Saves write values to a
 * target record and return its id. Drops remove properties by name or by business type. getHtml
 * renders a property's edit control or its view output.
 */
package com.fenbenix.components.extendedproperty.service;

import com.fenbenix.components.extendedproperty.model.TypeUsecase;

import java.util.List;
import java.util.Map;

/**
 * 按模型（scope）读写扩展属性；domain 为扩展表 c_domain 的值
 */
public interface ExtendedPropertyService {

	List<Map<String, Object>> find(String domain, String scope, boolean onlyExtendedProperties);

	List<Map<String, Object>> findByCondition(String domain, String scope, boolean onlyExtendedProperties,
			String conditionString, Object... parameters);

	/**
	 * Same as the varargs form, except that the condition uses named parameters.
	 */
	List<Map<String, Object>> findByCondition(String domain, String scope, boolean onlyExtendedProperties,
			String conditionString, Map<String, Object> parameters);

	/**
	 * columnNames limits the selected columns, in place of the onlyExtendedProperties switch.
	 */
	List<Map<String, Object>> findByCondition(String domain, String scope, List<String> columnNames,
			String conditionString, Object... parameters);

	/**
	 * 按主表 id 取扩展属性，没有时返回 null
	 */
	Map<String, Object> findById(String scope, String targetId);

	/**
	 * 保存扩展属性，返回主表记录 id；数据为空时返回 null
	 */
	String saveExtendedProperties(String domain, String scope, String targetId, Map<String, Object> extensionValues);

	void dropExtendedProperty(String domain, String scope, String propertyName);

	void dropByBusinessType(String domain, String businessTypeCode);

	/**
	 * Takes the business type's id, where dropByBusinessType takes a domain and a code.
	 */
	void dropByBusinessTypeId(String businessTypeId);

	/**
	 * 属性编辑或查看用的 HTML
	 */
	String getHtml(String scope, String propertyName, String name, String[] value, TypeUsecase usecase);
}
