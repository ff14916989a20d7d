/*
 * Validates model codes and primary or extended table names for form checks and returns
 * AjaxValidate results whose messages are in Chinese. It also keeps one static cache of every
 * ModelNameMateDataBean row, shared across instances: the cache is loaded on first use and emptied
 * by cleanModelNameMateDataCache.
 */
package com.fenbenix.components.extendedproperty.service.impl;

import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.commons.model.AjaxValidate;
import com.fenbenix.components.extendedproperty.dao.ModelNameMateDataDao;
import com.fenbenix.components.extendedproperty.entity.ModelNameMateData;
import com.fenbenix.components.extendedproperty.entity.impl.ModelNameMateDataBean;
import com.fenbenix.components.extendedproperty.service.ModelNameMateDataService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ModelNameMateDataServiceImpl implements ModelNameMateDataService {

	@Resource
	private ModelNameMateDataDao modelNameDao;

	@Resource
	private CommonDao commonDao;

	/**
	 * An empty list means the cache is not loaded. Being static, it is shared by every instance of
	 * this service.
	 */
	private static volatile List<ModelNameMateDataBean> modelNameMateInfo = new ArrayList<ModelNameMateDataBean>();

	public ModelNameMateData findByCode(String modelCode) {
		return modelNameDao.findByCode(modelCode);
	}

	/**
	 * A code counts as available when no record uses it, or when the record that uses it has the
	 * given id, as when a record is edited with its own code. If id is null and the code is in
	 * use, the code is reported as taken.
	 */
	public AjaxValidate checkModelCode(String modelCode, String id) {
		AjaxValidate v;
		ModelNameMateData modelName = this.findByCode(modelCode);
		if (modelName != null && !modelName.getId().equals(id)) {
			v = new AjaxValidate(modelCode, false, "实体代码已被使用");
		} else {
			v = new AjaxValidate(modelCode, true, "实体代码可用");
		}

		return v;
	}

	public AjaxValidate checkModelPrimaryTableName(String primaryTableName) {
		AjaxValidate v;
		if (modelNameDao.checkModelPrimaryTableName(primaryTableName)) {
			v = new AjaxValidate(primaryTableName, true, "主表可用");
		} else {
			v = new AjaxValidate(primaryTableName, false, "主表不存在");
		}

		return v;
	}

	public AjaxValidate checkModelExtendedTableName(String extendedTableName) {
		AjaxValidate v;
		// Status 1 means usable, 0 means the table is missing, 2 means it lacks target_id, 3 means
		// it lacks domain, and any other value means it lacks both columns.
		int status = modelNameDao.checkModelExtendedTable(extendedTableName);
		if (status == 1) {
			v = new AjaxValidate(extendedTableName, true, "扩展表可用");
		} else {
			if (status == 0) {
				v = new AjaxValidate(extendedTableName, false, "扩展表不存在");
			} else if (status == 2) {
				v = new AjaxValidate(extendedTableName, false, "扩展表中不包含target_id列");
			} else if (status == 3) {
				v = new AjaxValidate(extendedTableName, false, "扩展表中不包含domain列");
			} else {
				v = new AjaxValidate(extendedTableName, false, "扩展表中不包含target_id和domain列");
			}

		}

		return v;
	}

	@Override
	public List<ModelNameMateDataBean> getCachableModelNameMateData() {

		// The field is read once into a local variable so the emptiness check and the return use
		// the same list. If the table has no rows, the result is empty again and every call
		// queries once more.
		List<ModelNameMateDataBean> cached = modelNameMateInfo;
		if (CollectionUtils.isEmpty(cached)) {
			cached = commonDao.findAll(ModelNameMateDataBean.class);
			modelNameMateInfo = cached;
		}

		return cached;
	}

	public void cleanModelNameMateDataCache() {
		// Assigning a new empty list makes the next getCachableModelNameMateData call reload from
		// the database.
		modelNameMateInfo = new ArrayList<ModelNameMateDataBean>();
	}

}
