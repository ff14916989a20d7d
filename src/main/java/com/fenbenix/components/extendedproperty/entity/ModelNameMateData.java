/*
 * Contract that links a model code to the names of its primary table and its extension table.
 */
package com.fenbenix.components.extendedproperty.entity;

/**
 * 模型元数据：模型编码对应的主表与扩展表
 */
public interface ModelNameMateData {

	String getId();

	String getModelCode();

	void setModelCode(String modelCode);

	String getPrimaryTableName();

	void setPrimaryTableName(String primaryTableName);

	String getExtTableName();

	void setExtTableName(String extTableName);
}
