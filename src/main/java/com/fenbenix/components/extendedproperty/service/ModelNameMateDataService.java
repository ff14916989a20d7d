/*
 * Looks up model metadata by code, checks model codes and table names for forms through
 * AjaxValidate, and keeps a cached list of all models.
 */
package com.fenbenix.components.extendedproperty.service;

import com.fenbenix.commons.model.AjaxValidate;
import com.fenbenix.components.extendedproperty.entity.ModelNameMateData;
import com.fenbenix.components.extendedproperty.entity.impl.ModelNameMateDataBean;

import java.util.List;

/**
 * 模型元数据服务
 */
public interface ModelNameMateDataService {

	ModelNameMateData findByCode(String modelCode);

	AjaxValidate checkModelCode(String modelCode, String id);

	AjaxValidate checkModelPrimaryTableName(String primaryTableName);

	AjaxValidate checkModelExtendedTableName(String extendedTableName);

	/**
	 * 全部模型元数据，首次读取后缓存
	 */
	List<ModelNameMateDataBean> getCachableModelNameMateData();

	/**
	 * Call this after model metadata changes, so the next read of the cached list loads it again.
	 */
	void cleanModelNameMateDataCache();
}
