/*
 * Queries and deletes ExtendedPropertyConfig rows using fixed query strings with positional
 * parameters. The list queries filter on model code and use case, optionally narrowed by tenant
 * and business type code or by business type id. Results are ordered by sortNum and then
 * modifyTime, both ascending. The mateData association is fetched with the config where the query
 * says join fetch.
 */
package com.fenbenix.components.extendedproperty.dao.impl;

import com.fenbenix.commons.dao.impl.GenericDaoImpl;
import com.fenbenix.components.extendedproperty.dao.ExtendedPropertyConfigDao;
import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyConfig;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ExtendedPropertyConfigDaoImpl extends GenericDaoImpl<ExtendedPropertyConfig> implements ExtendedPropertyConfigDao{
	
	private static final String GET_WITH_MATEDATA = "from ExtendedPropertyConfigBean as c "
			+ "join fetch c.mateData as m where c.businessType.tenant.id = ? and m.modelCode = ?"
			+ "and c.businessType.businessTypeCode = ? and c.useCase = ? order by c.sortNum asc,c.modifyTime asc";
	
	private static final String GET_WITH_MATEDATA_BY_USE_CASE = "from ExtendedPropertyConfigBean as c "
			+ "join fetch c.mateData as m where c.businessType.id = ? and m.modelCode = ? and c.useCase = ? "
			+ "order by c.sortNum asc,c.modifyTime asc";
	
	private static final String GET_BY_USE_CASE = "from ExtendedPropertyConfigBean as c where "
			+ "c.mateData.modelCode = ? and c.useCase = ? order by c.sortNum asc,c.modifyTime asc";
	
	private static final String DELETE_BY_MATE_DATA_ID = "delete ExtendedPropertyConfigBean as c where c.mateData.id = ?";

	/**
	 * 获取租户下业务分类相关使用范围的配置
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ExtendedPropertyConfig> getWithMateDataByUseCase(String tenantId, String businessTypeCode, String modelCode,
			String usecase) {
		// The argument array follows placeholder order, not parameter order: modelCode comes
		// before businessTypeCode. Swapping them would match the wrong columns.
		return this.find(GET_WITH_MATEDATA, new Object[]{tenantId, modelCode, businessTypeCode, usecase});
	}

	/**
	 * 获取业务分类下相关使用范围的配置
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ExtendedPropertyConfig> getWithMateDataByUseCase(String businessTypeId, String modelCode, String usecase) {
		return this.find(GET_WITH_MATEDATA_BY_USE_CASE, new Object[]{businessTypeId, modelCode, usecase});
	}
	
	/**
	 * 获取模型下相关使用范围的配置
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ExtendedPropertyConfig> getByUseCase(String modelCode, String usecase) {
		// This query has no join fetch, so mateData is not loaded in the same query.
		return this.find(GET_BY_USE_CASE, new Object[]{modelCode, usecase});
	}

	/**
	 * 删除配置项
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void deleteConfig(String propertyMateDataId) {
		// Runs one bulk delete for every config linked to the given metadata id. The row count
		// returned by executeUpdate is discarded.
		this.em.createQuery(DELETE_BY_MATE_DATA_ID)
			.setParameter(1, propertyMateDataId)
			.executeUpdate();
	}

}
