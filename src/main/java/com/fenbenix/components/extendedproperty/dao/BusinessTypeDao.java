package com.fenbenix.components.extendedproperty.dao;

import com.fenbenix.commons.dao.GenericDao;
import com.fenbenix.components.extendedproperty.entity.BusinessType;

import java.util.List;

/**
 * 业务分类 DAO
 */
public interface BusinessTypeDao extends GenericDao<BusinessType> {

	/**
	 * 获取租户下的业务分类
	 */
	List<BusinessType> findByTenantId(String tenantId);

	/**
	 * 获取租户下指定编码的业务分类，没有时返回 null
	 */
	BusinessType findByTenantIdAndCode(String tenantId, String businessTypeCode);
}
