/*
 * Contract for one property of a model: the column that holds it, its SQL type name, its
 * presentation type with settings, its length, its nullable, extended and editable flags, and its
 * business type.
 */
package com.fenbenix.components.extendedproperty.entity;

/**
 * 属性元数据：模型（modelCode）的一个属性对应的表列、数据库类型、展现类型及其配置。
 * extended 为 true 时列在扩展表中，否则在主表中。
 */
public interface ExtendedPropertyMateData {

	String getId();

	String getModelCode();

	void setModelCode(String modelCode);

	String getPropertyName();

	void setPropertyName(String propertyName);

	String getColumnName();

	void setColumnName(String columnName);

	String getCommentText();

	void setCommentText(String commentText);

	/**
	 * 数据库类型，取 SQLType 的名称
	 */
	String getDataBaseType();

	void setDataBaseType(String dataBaseType);

	/**
	 * 展现类型：ExtendedPropertyType 实现类的全名
	 */
	String getPropertyType();

	void setPropertyType(String propertyType);

	/**
	 * 展现类型的配置，格式 "key:value;key:value"
	 */
	String getPropertyTypeConfigration();

	void setPropertyTypeConfigration(String propertyTypeConfigration);

	Integer getMaxLength();

	void setMaxLength(Integer maxLength);

	/**
	 * Boxed Boolean, so null is possible here, unlike the primitive extended and editable flags
	 * below.
	 */
	Boolean getNullable();

	void setNullable(Boolean nullable);

	boolean isExtended();

	void setExtended(boolean extended);

	boolean isEditable();

	void setEditable(boolean editable);

	BusinessType getBusinessType();

	void setBusinessType(BusinessType businessType);
}
