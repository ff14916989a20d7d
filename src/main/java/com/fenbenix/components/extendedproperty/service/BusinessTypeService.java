package com.fenbenix.components.extendedproperty.service;

import com.fenbenix.commons.model.AjaxValidate;
import com.fenbenix.components.extendedproperty.entity.BusinessType;
import com.fenbenix.components.extendedproperty.entity.impl.BusinessTypeBean;

import java.util.List;

/**
 * 业务分类服务
 */
public interface BusinessTypeService {

	/**
	 * 租户下的业务分类
	 */
	List<BusinessType> findByTenantId(String tenantId);

	/**
	 * 租户下指定编码的业务分类，没有时返回 null
	 */
	BusinessType findByTenantIdAndCode(String tenantId, String businessTypeCode);

	/**
	 * 检查编码在租户下是否可用；id 为正在编辑的分类，其自身的编码算可用
	 */
	AjaxValidate checkBusinessTypeCode(String tenantId, String businessTypeCode, String id);

	/**
	 * 新增（id 为空）或更新业务分类
	 */
	BusinessTypeBean saveBusinessType(String tenantId, BusinessTypeBean businessType);
}
