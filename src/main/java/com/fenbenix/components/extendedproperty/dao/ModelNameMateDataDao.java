package com.fenbenix.components.extendedproperty.dao;

import com.fenbenix.commons.dao.GenericDao;
import com.fenbenix.components.extendedproperty.entity.ModelNameMateData;

import java.util.List;
import java.util.Map;

/**
 * 模型元数据 DAO，并检查数据库中的表
 */
public interface ModelNameMateDataDao extends GenericDao<ModelNameMateData> {

	/**
	 * 按模型编码查找，没有时返回 null
	 */
	ModelNameMateData findByCode(String modelCode);

	/**
	 * 主表是否存在
	 */
	boolean checkModelPrimaryTableName(String primaryTableName);

	/**
	 * 检查扩展表：0 表不存在，1 target_id 与 c_domain 列均存在，
	 * 2 缺少 target_id 列，3 缺少 c_domain 列，4 两列都缺少或没有列
	 */
	int checkModelExtendedTable(String extendedTableName);

	/**
	 * 表的列（列名小写，不含 id、target_id、c_domain），每列含 columnName、type、typeName、remarks、columnSize、nullable
	 */
	List<Map<String, String>> getTableColumns(String tableName);
}
