/*
 * Describes one read over a model's tables. Callers set the table names, the column maps, an
 * optional subset of properties, the condition text with positional or named parameters, c_domain
 * and the paging flag. The DAO builds the SQL from these values. It also writes back into
 * propertyNames, so each result column can be matched to a property by its position.
 */
package com.fenbenix.components.extendedproperty.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 扩展属性查询：主表与扩展表（左连接），属性名到列名的映射，条件及其参数。
 * 条件中的属性名由 DAO 换成列名；propertyNames 由 DAO 在生成 SQL 时按选择列的顺序填入。
 */
public class ExtendedPropertyQuery {

	private String primaryTableName;

	private String extendedTableName;

	/** 属性名 -> 主表列名 */
	private Map<String, String> primaryTableColumnNames = new LinkedHashMap<String, String>();

	/** 属性名 -> 扩展表列名 */
	private Map<String, String> extendedTableColumnNames = new LinkedHashMap<String, String>();

	/** 只查这些属性；为空时查全部 */
	private List<String> customerPropertyNames;

	/** 结果中各列的属性名 */
	private List<String> propertyNames = new ArrayList<String>();

	private boolean onlyExtendedProperties;

	/** 条件，如 "id=? and ext.age>? order by name" */
	private String conditions;

	/**
	 * Positional values for the ? markers in conditions, given in the order the markers appear.
	 */
	private Object[] arrayParameters;

	/**
	 * Named values for the condition. This holds a copy, so the DAO can add its domain entry
	 * without touching the caller's map.
	 */
	private Map<String, Object> mapParameters;

	private String c_domain;

	private boolean paginated;

	public String getPrimaryTableName() {
		return primaryTableName;
	}

	public void setPrimaryTableName(String primaryTableName) {
		this.primaryTableName = primaryTableName;
	}

	public String getExtendedTableName() {
		return extendedTableName;
	}

	public void setExtendedTableName(String extendedTableName) {
		this.extendedTableName = extendedTableName;
	}

	public Map<String, String> getPrimaryTableColumnNames() {
		return primaryTableColumnNames;
	}

	public void setPrimaryTableColumnNames(Map<String, String> primaryTableColumnNames) {
		this.primaryTableColumnNames = primaryTableColumnNames;
	}

	public Map<String, String> getExtendedTableColumnNames() {
		return extendedTableColumnNames;
	}

	public void setExtendedTableColumnNames(Map<String, String> extendedTableColumnNames) {
		this.extendedTableColumnNames = extendedTableColumnNames;
	}

	public List<String> getCustomerPropertyNames() {
		return customerPropertyNames;
	}

	/**
	 * Stored as given, not copied; null or empty means every property is queried.
	 */
	public void setCustomerPropertyNames(List<String> customerPropertyNames) {
		this.customerPropertyNames = customerPropertyNames;
	}

	/**
	 * There is no setter. The list is created here and filled by the DAO, so it stays empty until
	 * SQL has been generated for this query.
	 */
	public List<String> getPropertyNames() {
		return propertyNames;
	}

	public boolean isOnlyExtendedProperties() {
		return onlyExtendedProperties;
	}

	public void setOnlyExtendedProperties(boolean onlyExtendedProperties) {
		this.onlyExtendedProperties = onlyExtendedProperties;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public Object[] getArrayParameters() {
		return arrayParameters;
	}

	public void setArrayParameters(Object[] arrayParameters) {
		this.arrayParameters = arrayParameters;
	}

	public Map<String, Object> getMapParameters() {
		return mapParameters;
	}

	/**
	 * 参数被复制，DAO 会向其中加入 domain 参数
	 */
	public void setMapParameters(Map<String, Object> mapParameters) {
		// Null stays null. Any other map is copied into a LinkedHashMap, which keeps the caller's
		// order and leaves the caller's map unchanged. An unmodifiable map passed in therefore
		// does not fail when domain is added.
		this.mapParameters = mapParameters == null ? null : new LinkedHashMap<String, Object>(mapParameters);
	}

	public String getC_domain() {
		return c_domain;
	}

	public void setC_domain(String c_domain) {
		this.c_domain = c_domain;
	}

	public boolean isPaginated() {
		return paginated;
	}

	public void setPaginated(boolean paginated) {
		this.paginated = paginated;
	}
}
