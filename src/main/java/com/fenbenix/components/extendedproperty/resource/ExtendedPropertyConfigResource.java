package com.fenbenix.components.extendedproperty.resource;

import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyConfig;

import java.util.List;
import java.util.Map;

/**
 * 扩展配置资源
 */
public interface ExtendedPropertyConfigResource {

	/**
	 * 根据业务类型和使用场景查找扩展配置和元数据
	 */
	List<ExtendedPropertyConfig> getWithMateDataByUseCase(String tenantId, String businessTypeCode, String modelCode,
			String usecase);

	/**
	 * 查询模块的扩展属性显示配置和配置数据
	 */
	List<Map<String, Object>> getConfigData(String modelCode, String usecase);
}
