/*
 * Reads BusinessType rows through inherited find calls, using queries with positional parameters
 * that restrict results to a tenant. Queries filter on the tenant id alone, or on the tenant id
 * plus the business type code.
 */
package com.fenbenix.components.extendedproperty.dao.impl;

import com.fenbenix.commons.dao.impl.GenericDaoImpl;
import com.fenbenix.components.extendedproperty.dao.BusinessTypeDao;
import com.fenbenix.components.extendedproperty.entity.BusinessType;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class BusinessTypeDaoImpl extends GenericDaoImpl<BusinessType> implements BusinessTypeDao{

	/**
	 * 获取租户下的业务分类
	 */
	@Override
	public List<BusinessType> findByTenantId(String tenantId) {
		return this.find("from BusinessTypeBean as bt where bt.tenant.id = ?", new Object[]{tenantId});
	}

	/**
	 * 获取租户下指定编码的业务分类
	 */
	@Override
	public BusinessType findByTenantIdAndCode(String tenantId, String businessTypeCode) {
		List<BusinessType> type = this.find("from BusinessTypeBean as bt where bt.tenant.id = ? and bt.businessTypeCode = ?", new Object[]{tenantId,businessTypeCode});
		if(CollectionUtils.isNotEmpty(type)){
			// If several rows match, only the first is returned; with no match the result is null.
			return type.get(0);
		}
		return null;
	}

}
