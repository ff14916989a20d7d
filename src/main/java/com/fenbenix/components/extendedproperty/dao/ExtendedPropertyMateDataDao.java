package com.fenbenix.components.extendedproperty.dao;

import com.fenbenix.commons.dao.GenericDao;
import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyMateData;

import java.util.List;

/**
 * 属性元数据 DAO
 */
public interface ExtendedPropertyMateDataDao extends GenericDao<ExtendedPropertyMateData> {

	/**
	 * 模型的固定属性（主表列）
	 */
	List<ExtendedPropertyMateData> findFixedProperties(String modelCode);

	/**
	 * 模型的扩展属性（扩展表列）
	 */
	List<ExtendedPropertyMateData> findExtendedProperties(String modelCode);

	/**
	 * 属于该业务分类编码的元数据条数
	 */
	long getCountByBusinessTypeCode(String businessTypeCode);

	/**
	 * 模型下指定名称的属性，没有时返回 null
	 */
	ExtendedPropertyMateData getPropertyMateData(String modelCode, String propertyName);
}
