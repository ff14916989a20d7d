/*
 * Contract for how a property is shown in one use case: it links the metadata and the business
 * type, and holds a label, a sort number and a read-only modify time.
 */
package com.fenbenix.components.extendedproperty.entity;

import java.util.Date;

/**
 * 属性在某个使用范围（useCase）下的显示配置：标签与排序
 */
public interface ExtendedPropertyConfig {

	String getId();

	ExtendedPropertyMateData getMateData();

	void setMateData(ExtendedPropertyMateData mateData);

	BusinessType getBusinessType();

	void setBusinessType(BusinessType businessType);

	String getUseCase();

	void setUseCase(String useCase);

	String getLabel();

	void setLabel(String label);

	Integer getSortNum();

	void setSortNum(Integer sortNum);

	Date getModifyTime();
}
