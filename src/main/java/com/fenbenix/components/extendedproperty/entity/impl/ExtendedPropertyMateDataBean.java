/*
 * JPA entity in EXT_FIELD_MATE_DATA for one property's metadata: the model code and property name
 * it describes, the column it maps to, its SQL type and presentation type with settings, its
 * length and its flags. The three flags are stored as 1/0 numbers through Hibernate's
 * numeric_boolean type. The business type is a foreign key that is loaded eagerly. getId is
 * inherited from BaseEntity.
 */
package com.fenbenix.components.extendedproperty.entity.impl;

import com.fenbenix.commons.entity.BaseEntity;
import com.fenbenix.components.extendedproperty.entity.BusinessType;
import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyMateData;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 属性元数据实体。业务分类随之立即加载，便于作为 JSON 返回。
 */
@Entity(name = "ExtendedPropertyMateDataBean")
@Table(name = "EXT_FIELD_MATE_DATA")
@JsonIgnoreProperties({ "hibernateLazyInitializer", "handler" })
public class ExtendedPropertyMateDataBean extends BaseEntity implements ExtendedPropertyMateData {

	private static final long serialVersionUID = 1L;

	@Column(name = "MODEL_CODE", length = 100)
	private String modelCode;

	@Column(name = "PROPERTY_NAME", length = 100)
	private String propertyName;

	@Column(name = "COLUMN_NAME", length = 100)
	private String columnName;

	@Column(name = "COMMENT_TEXT", length = 500)
	private String commentText;

	// Holds the SQLType name as free text, not the enum, so this entity does not check the value.
	@Column(name = "DATABASE_TYPE", length = 50)
	private String dataBaseType;

	// Fully qualified class name of an ExtendedPropertyType implementation;
	// ExtendedPropertyTypeService.getTypeByClassName looks the type up by this name.
	@Column(name = "PROPERTY_TYPE", length = 255)
	private String propertyType;

	// Raw text in the form "a:1;b:2", up to 2000 characters; the metadata service's
	// converTypeConfigToMap turns it into a map.
	@Column(name = "PROPERTY_TYPE_CONFIG", length = 2000)
	private String propertyTypeConfigration;

	// Boxed, so the maximum length may be null.
	@Column(name = "MAX_LENGTH")
	private Integer maxLength;

	/** 是否可为空，存为 1/0 */
	@Type(type = "numeric_boolean")
	@Column(name = "NULLABLE")
	private Boolean nullable;

	/** 是否扩展属性（列在扩展表中），存为 1/0 */
	@Type(type = "numeric_boolean")
	@Column(name = "IS_EXTENDED")
	private boolean extended;

	/** 是否可编辑，存为 1/0 */
	@Type(type = "numeric_boolean")
	@Column(name = "IS_EDITABLE")
	private boolean editable;

	// Typed by the interface, so targetEntity names BusinessTypeBean as the mapped class; the join
	// uses column BUSINESS_TYPE_ID.
	@ManyToOne(targetEntity = BusinessTypeBean.class, fetch = FetchType.EAGER)
	@JoinColumn(name = "BUSINESS_TYPE_ID")
	private BusinessType businessType;

	@Override
	public String getModelCode() {
		return modelCode;
	}

	@Override
	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	@Override
	public String getPropertyName() {
		return propertyName;
	}

	@Override
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	@Override
	public String getColumnName() {
		return columnName;
	}

	@Override
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	@Override
	public String getCommentText() {
		return commentText;
	}

	@Override
	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	@Override
	public String getDataBaseType() {
		return dataBaseType;
	}

	@Override
	public void setDataBaseType(String dataBaseType) {
		this.dataBaseType = dataBaseType;
	}

	@Override
	public String getPropertyType() {
		return propertyType;
	}

	@Override
	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	@Override
	public String getPropertyTypeConfigration() {
		return propertyTypeConfigration;
	}

	@Override
	public void setPropertyTypeConfigration(String propertyTypeConfigration) {
		this.propertyTypeConfigration = propertyTypeConfigration;
	}

	@Override
	public Integer getMaxLength() {
		return maxLength;
	}

	@Override
	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}

	// May return null, unlike the primitive extended and editable flags, so callers must handle a
	// missing value.
	@Override
	public Boolean getNullable() {
		return nullable;
	}

	@Override
	public void setNullable(Boolean nullable) {
		this.nullable = nullable;
	}

	// Primitive flags read false on a new bean, so a property counts as fixed and not editable
	// until someone sets them.
	@Override
	public boolean isExtended() {
		return extended;
	}

	@Override
	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public BusinessType getBusinessType() {
		return businessType;
	}

	@Override
	public void setBusinessType(BusinessType businessType) {
		this.businessType = businessType;
	}
}
