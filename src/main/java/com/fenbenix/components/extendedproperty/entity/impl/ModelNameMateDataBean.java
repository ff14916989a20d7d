/*
 * JPA entity in EXT_MODEL_NAME_MATE_DATA that maps a model code to the names of its primary table
 * and its extension table. The id accessor comes from BaseEntity.
 */
package com.fenbenix.components.extendedproperty.entity.impl;

import com.fenbenix.commons.entity.BaseEntity;
import com.fenbenix.components.extendedproperty.entity.ModelNameMateData;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 模型元数据实体
 */
@Entity(name = "ModelNameMateDataBean")
@Table(name = "EXT_MODEL_NAME_MATE_DATA")
public class ModelNameMateDataBean extends BaseEntity implements ModelNameMateData {

	private static final long serialVersionUID = 1L;

	@Column(name = "MODEL_CODE", length = 100)
	private String modelCode;

	@Column(name = "PRIMARY_TABLE_NAME", length = 100)
	private String primaryTableName;

	/**
	 * Names the table that holds the model's extended columns; queries left-join it to the primary
	 * table.
	 */
	@Column(name = "EXT_TABLE_NAME", length = 100)
	private String extTableName;

	@Override
	public String getModelCode() {
		return modelCode;
	}

	@Override
	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	@Override
	public String getPrimaryTableName() {
		return primaryTableName;
	}

	@Override
	public void setPrimaryTableName(String primaryTableName) {
		this.primaryTableName = primaryTableName;
	}

	@Override
	public String getExtTableName() {
		return extTableName;
	}

	@Override
	public void setExtTableName(String extTableName) {
		this.extTableName = extTableName;
	}
}
