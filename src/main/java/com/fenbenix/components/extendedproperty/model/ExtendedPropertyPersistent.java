/*
 * Carrier for one save of property values. Callers fill in the table names, the two
 * property-to-column maps and the data. The DAO then sorts each data entry into the primary-table
 * or extension-table output map before it writes. c_domain and the target id are passed along
 * unchanged. The output maps are final and have no setters, so the DAO fills them in place.
 */
package com.fenbenix.components.extendedproperty.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 扩展属性保存：按属性名给出的数据，由 DAO 依列名映射分到主表与扩展表后写入。
 * targetId 为主表记录 id，为空且数据中无 id 时插入新的主表记录。
 */
public class ExtendedPropertyPersistent {

	private String c_domain;

	private String targetId;

	private String primaryTable;

	private String extendedTable;

	/** 属性名 -> 主表列名 */
	private Map<String, String> primaryTableColumnNames = new LinkedHashMap<String, String>();

	/** 属性名 -> 扩展表列名 */
	private Map<String, String> extendedTableColumnNames = new LinkedHashMap<String, String>();

	/** 属性名 -> 值 */
	private Map<String, Object> data = new LinkedHashMap<String, Object>();

	/** 分到主表的数据，由 DAO 填入 */
	private final Map<String, Object> primaryTableData = new LinkedHashMap<String, Object>();

	/** 分到扩展表的数据，由 DAO 填入 */
	private final Map<String, Object> extendedTableData = new LinkedHashMap<String, Object>();

	public String getC_domain() {
		return c_domain;
	}

	public void setC_domain(String c_domain) {
		this.c_domain = c_domain;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getPrimaryTable() {
		return primaryTable;
	}

	public void setPrimaryTable(String primaryTable) {
		this.primaryTable = primaryTable;
	}

	public String getExtendedTable() {
		return extendedTable;
	}

	public void setExtendedTable(String extendedTable) {
		this.extendedTable = extendedTable;
	}

	public Map<String, String> getPrimaryTableColumnNames() {
		return primaryTableColumnNames;
	}

	/**
	 * Keeps the reference it is given without copying, so later changes the caller makes to the
	 * map are visible here.
	 */
	public void setPrimaryTableColumnNames(Map<String, String> primaryTableColumnNames) {
		this.primaryTableColumnNames = primaryTableColumnNames;
	}

	public Map<String, String> getExtendedTableColumnNames() {
		return extendedTableColumnNames;
	}

	public void setExtendedTableColumnNames(Map<String, String> extendedTableColumnNames) {
		this.extendedTableColumnNames = extendedTableColumnNames;
	}

	public Map<String, Object> getData() {
		return data;
	}

	/**
	 * Stored as given, not copied, so the caller and this object share one map.
	 */
	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	/**
	 * Insertion-ordered, so entries come back in the order the DAO added them.
	 */
	public Map<String, Object> getPrimaryTableData() {
		return primaryTableData;
	}

	public Map<String, Object> getExtendedTableData() {
		return extendedTableData;
	}
}
