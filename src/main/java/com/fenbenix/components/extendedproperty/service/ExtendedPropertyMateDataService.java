package com.fenbenix.components.extendedproperty.service;

import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyMateData;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 属性元数据服务
 */
public interface ExtendedPropertyMateDataService {

	/**
	 * 模型的扩展属性
	 */
	List<ExtendedPropertyMateData> findExtendedProperties(String models);

	/**
	 * 模型的固定属性
	 */
	List<ExtendedPropertyMateData> findFixedProperties(String models);

	/**
	 * 是否有属于该业务分类编码的元数据
	 */
	boolean existRecordByBusinessTypeCode(String businessTypeCode);

	/**
	 * 模型下是否已有别的记录（id 不同）使用该属性名；检查新属性时 id 传 null
	 */
	boolean existPropertyName(String scope, String propertyName, String id);

	/**
	 * 模型下指定名称的属性，没有时返回 null
	 */
	ExtendedPropertyMateData getByModelCodeAndPropertyName(String scope, String propertyName);

	/**
	 * 新增扩展属性（总是标为扩展、可编辑）
	 */
	void addExtendedPropertyMateData(ExtendedPropertyMateData extendedProperty);

	/**
	 * 删除属性及指向它的配置
	 */
	void delete(String scope, String propertyName);

	/**
	 * 扩展表中尚未分配给扩展属性的列
	 */
	List<Map<String, String>> getUnassigedColumns(String scope);

	/**
	 * 把 "key:value;key:value" 转为 Map
	 */
	Map<String, String> converTypeConfigToMap(String typeConfig);

	/**
	 * 取请求中 "ext_" 开头的参数，按属性的数据库类型转换
	 */
	Map<String, Object> extractPropertiesFromRequest(HttpServletRequest request, String scope);
}
