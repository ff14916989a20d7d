/*
 * Contract for a tenant-level business category with an id, a code, a name and a description,
 * where only the id is read-only.
 */
package com.fenbenix.components.extendedproperty.entity;

/**
 * 业务分类：租户下按编码区分，扩展属性元数据与配置可归属于某个业务分类
 */
public interface BusinessType {

	String getId();

	String getBusinessTypeCode();

	void setBusinessTypeCode(String businessTypeCode);

	String getBusinessTypeName();

	void setBusinessTypeName(String businessTypeName);

	String getDescritpion();

	void setDescritpion(String descritpion);
}
