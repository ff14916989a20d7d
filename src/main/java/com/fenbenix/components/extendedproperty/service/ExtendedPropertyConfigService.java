package com.fenbenix.components.extendedproperty.service;

import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyConfig;

import java.util.List;
import java.util.Map;

/**
 * 属性配置服务
 */
public interface ExtendedPropertyConfigService {

	/**
	 * 租户下业务分类相关使用范围的配置（连同元数据）
	 */
	List<ExtendedPropertyConfig> getWithMateDataByUseCase(String tenantId, String businessTypeCode, String scope,
			String useCase);

	/**
	 * 业务分类下相关使用范围的配置（连同元数据）
	 */
	List<ExtendedPropertyConfig> getWithMateDataByUseCase(String businessTypeId, String scope, String useCase);

	/**
	 * 模型下相关使用范围的配置
	 */
	List<ExtendedPropertyConfig> getByUseCase(String scope, String useCase);

	/**
	 * 每个配置一个 Map：mateDataId、configId、propertyName、label
	 */
	List<Map<String, Object>> getConfigData(String scope, String usecase);

	/**
	 * 为元数据新建一个人员选择器使用范围的配置
	 */
	ExtendedPropertyConfig saveUserSelectorConfig(String mateDataId);

	/**
	 * 删除指向该元数据的配置
	 */
	void deleteConfig(String propertyMateDataId);
}
