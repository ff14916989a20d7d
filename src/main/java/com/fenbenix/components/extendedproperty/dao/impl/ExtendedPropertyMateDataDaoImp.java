/*
 * Reads extended-property metadata through HQL queries run by the inherited generic DAO. The fixed
 * and extended lists share one query and differ only in the boolean bound to its second parameter.
 * A count query reports how many metadata rows point at a business type, and a name lookup returns
 * one metadata row or null.
 */
package com.fenbenix.components.extendedproperty.dao.impl;

import com.fenbenix.commons.dao.impl.GenericDaoImpl;
import com.fenbenix.components.extendedproperty.dao.ExtendedPropertyMateDataDao;
import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyMateData;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class ExtendedPropertyMateDataDaoImp extends GenericDaoImpl<ExtendedPropertyMateData> implements ExtendedPropertyMateDataDao {

	/**
	 * Positional parameters are bound in array order: model code first, then the extended flag
	 * (false for fixed, true for extended).
	 */
	private static final String FIND_PROPERTIES = "from ExtendedPropertyMateDataBean as mateData where mateData.modelCode = ? and mateData.extended = ?";
	
	private static final String FIND_COUNT_BY_BUSINESS_TYPE_CODE = "select count(mateData.id) from ExtendedPropertyMateDataBean as mateData where mateData.businessType.businessTypeCode = ?";
	
	private static final String FIND_PROPERTY_BY_NAME = "from ExtendedPropertyMateDataBean as mateData where mateData.modelCode = ? and mateData.propertyName = ?";
	
	@Override
	public List<ExtendedPropertyMateData> findFixedProperties(String modelCode) {
		return find(FIND_PROPERTIES, new Object[]{modelCode, false});
	}

	@Override
	public List<ExtendedPropertyMateData> findExtendedProperties(String modelCode) {
		return find(FIND_PROPERTIES, new Object[]{modelCode, true});
	}

	@Override
	public long getCountByBusinessTypeCode(String businessTypeCode) {
		// getSingleResult returns an Object, so the count is cast to Long and unboxed; parameter 1
		// is the query's only placeholder.
		return (Long)em.createQuery(FIND_COUNT_BY_BUSINESS_TYPE_CODE)
				             .setParameter(1, businessTypeCode)
				             .getSingleResult();
	}
	
	@Override
	public ExtendedPropertyMateData getPropertyMateData(String modelCode, String propertyName) {
		List<ExtendedPropertyMateData> propertyInfo = find(FIND_PROPERTY_BY_NAME,
				new Object[] { modelCode, propertyName });
		// When several rows share a model code and property name, the first one returned is used;
		// no match yields null.
		if (CollectionUtils.isNotEmpty(propertyInfo)) {
			return propertyInfo.get(0);
		}
		return null;
	}

}
