package com.fenbenix.components.extendedproperty.dao;

import com.fenbenix.commons.dao.GenericDao;
import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyConfig;

import java.util.List;

/**
 * 属性配置 DAO；结果按 sortNum、modifyTime 升序
 */
public interface ExtendedPropertyConfigDao extends GenericDao<ExtendedPropertyConfig> {

	/**
	 * 获取租户下业务分类相关使用范围的配置（连同元数据）
	 */
	List<ExtendedPropertyConfig> getWithMateDataByUseCase(String tenantId, String businessTypeCode, String modelCode,
			String usecase);

	/**
	 * 获取业务分类下相关使用范围的配置（连同元数据）
	 */
	List<ExtendedPropertyConfig> getWithMateDataByUseCase(String businessTypeId, String modelCode, String usecase);

	/**
	 * 获取模型下相关使用范围的配置
	 */
	List<ExtendedPropertyConfig> getByUseCase(String modelCode, String usecase);

	/**
	 * 删除指向该元数据的配置项
	 */
	void deleteConfig(String propertyMateDataId);
}
