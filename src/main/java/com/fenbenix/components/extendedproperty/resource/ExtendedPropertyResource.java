/*
 * Facade for reading and saving the property values of a model's records by target id, for listing
 * a model's extended metadata, and for running queries with a condition string. Values are passed
 * as maps keyed by property name.
 */
package com.fenbenix.components.extendedproperty.resource;

import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyMateData;

import java.util.List;
import java.util.Map;

/**
 * 扩展属性相关的资源
 */
public interface ExtendedPropertyResource {

	/**
	 * 目标记录的扩展属性值
	 */
	Map<String, Object> getExtendedPropertyMap(String modelCode, String targetId);

	/**
	 * 保存目标记录的扩展属性值
	 */
	void saveExtendedPropertyMap(String tenantId, String modelCode, String targetId, Map<String, Object> properties);

	/**
	 * 目标记录的单个属性值
	 */
	Object getExtendedPropertyValue(String modelNameCode, String targetId, String propertyName);

	/**
	 * 保存目标记录的单个扩展属性值
	 */
	void saveExtendedPropertyValue(String tenantId, String modelCode, String targetId, String propertyName,
			Object propertyValue);

	/**
	 * 模型的扩展属性元数据
	 */
	List<ExtendedPropertyMateData> findExtendedProperties(String modelCode);

	/**
	 * The two overloads differ in which columns they select: all columns or only extended ones
	 * here, or a named list of properties in the next overload. In both, the parameters fill the
	 * condition's placeholders.
	 */
	List<Map<String, Object>> findByCondition(String tenantId, String modelCode, boolean onlyExtendedProperties,
			String conditionString, Object... parameters);

	List<Map<String, Object>> findByCondition(String tenantId, String modelCode, List<String> propertyNames,
			String conditionString, Object... parameters);
}
