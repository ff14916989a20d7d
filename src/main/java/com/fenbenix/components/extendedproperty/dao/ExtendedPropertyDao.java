package com.fenbenix.components.extendedproperty.dao;

import com.fenbenix.components.extendedproperty.model.ExtendedPropertyPersistent;
import com.fenbenix.components.extendedproperty.model.ExtendedPropertyQuery;

import java.util.List;
import java.util.Map;

/**
 * 模型主表与扩展表的读写（原生 SQL）
 */
public interface ExtendedPropertyDao {

	/**
	 * 执行查询，每行一个 属性名 -> 值 的 Map
	 */
	List<Map<String, Object>> executeQuery(ExtendedPropertyQuery query);

	/**
	 * 保存主表与扩展表数据，返回主表记录 id
	 */
	String executeSave(ExtendedPropertyPersistent vo);

	/**
	 * 把数据按列名映射分到主表数据与扩展表数据
	 */
	void splitDataProperties(ExtendedPropertyPersistent vo);

	/**
	 * 删除业务分类在各扩展表及属性配置、属性元数据表中的记录；extTables 会被加入这两个表名
	 */
	void dropByBusinessType(String businessTypeId, List<String> extTables);
}
