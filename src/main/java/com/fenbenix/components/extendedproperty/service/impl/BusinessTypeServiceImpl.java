/*
 * Manages per-tenant business types. Lookups go straight to BusinessTypeDao, and
 * checkBusinessTypeCode reuses findByTenantIdAndCode to decide whether a code is free.
 * saveBusinessType either inserts a new type or copies the editable fields onto the stored row. On
 * insert it also uses ExtendedPropertyConfigService so that the USER scope has selector configs
 * for the name and positionInfo metadata. The class-level @Transactional runs each public call in
 * a transaction, so the insert and the config rows commit together.
 */
package com.fenbenix.components.extendedproperty.service.impl;

import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.commons.model.AjaxValidate;
import com.fenbenix.components.extendedproperty.dao.BusinessTypeDao;
import com.fenbenix.components.extendedproperty.dao.ExtendedPropertyMateDataDao;
import com.fenbenix.components.extendedproperty.entity.BusinessType;
import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyMateData;
import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyUseCase;
import com.fenbenix.components.extendedproperty.entity.impl.BusinessTypeBean;
import com.fenbenix.components.extendedproperty.service.BusinessTypeService;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyConfigService;

import java.util.Collection;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.beanutils.BeanToPropertyValueTransformer;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BusinessTypeServiceImpl implements BusinessTypeService {

    @Resource
    private BusinessTypeDao businessTypeDao;

    @Resource
    private CommonDao commonDao;

    @Resource
    private ExtendedPropertyMateDataDao mateDataDao;

    @Resource
    private ExtendedPropertyConfigService configService;

    public List<BusinessType> findByTenantId(String tenantId) {
        return businessTypeDao.findByTenantId(tenantId);
    }

    @Override
    public BusinessType findByTenantIdAndCode(String tenantId,
            String businessTypeCode) {
        return businessTypeDao.findByTenantIdAndCode(tenantId, businessTypeCode);
    }

    /**
     * A code counts as taken only when a different record owns it. Passing the record's own id
     * while editing reports it as available. For example, if type "a" holds code X, then check(X,
     * "a") is true and check(X, "b") is false. A null id with an existing match is false, because
     * getId().equals(null) is false.
     */
    public AjaxValidate checkBusinessTypeCode(String tenantId,
            String businessTypeCode, String id) {
        BusinessType type = this.findByTenantIdAndCode(tenantId,
                businessTypeCode);
        AjaxValidate v = null;
        if (type != null && !type.getId().equals(id)) {
            v = new AjaxValidate(businessTypeCode, false, "业务代码已存在");
        } else {
            v = new AjaxValidate(businessTypeCode, true, "业务代码可用");
        }
        return v;
    }

    /**
     * A null id selects the insert path, and any other id selects the update path. Insert returns
     * the caller's bean, which has an id only if it was persisted. Update returns the stored
     * entity.
     */
    public BusinessTypeBean saveBusinessType(String tenantId,
            BusinessTypeBean businessType) {
        if (businessType.getId() == null) {
            BusinessType existBusinessType = this.findByTenantIdAndCode(
                    tenantId, businessType.getBusinessTypeCode());
            // If a type with this code already exists, the bean is returned unpersisted and
            // without an id, but the two selector configs below are still made if missing.
            if (existBusinessType == null) {
                businessType.setTenantId(tenantId);
                commonDao.persist(businessType);
            }
            // This needs USER metadata for "name" and "positionInfo" to exist, since getId is
            // called on both results. Each gets one selector config row, made by the first save
            // that finds none.
            ExtendedPropertyMateData nameMateData = mateDataDao
                    .getPropertyMateData("USER", "name");
            ExtendedPropertyMateData positionMateData = mateDataDao
                    .getPropertyMateData("USER", "positionInfo");
            // Reads the mateData.id of every USER_SELECTOR config in the USER scope, so the
            // contains checks below compare metadata ids rather than config objects.
            Collection<?> configured = CollectionUtils.collect(configService.getByUseCase("USER",
                    ExtendedPropertyUseCase.USER_SELECTOR.toString()), new BeanToPropertyValueTransformer("mateData.id"));
            if (!configured.contains(nameMateData.getId())) {
                configService.saveUserSelectorConfig(nameMateData.getId());
            }
            if (!configured.contains(positionMateData.getId())) {
                configService.saveUserSelectorConfig(positionMateData.getId());
            }
        } else {
            // Only name, code and description are copied onto the stored row, so tenantId and any
            // other field sent in the incoming bean are ignored.
            BusinessTypeBean typeInDb = commonDao.findById(
                    BusinessTypeBean.class, businessType.getId());
            typeInDb.setBusinessTypeName(businessType.getBusinessTypeName());
            typeInDb.setBusinessTypeCode(businessType.getBusinessTypeCode());
            typeInDb.setDescritpion(businessType.getDescritpion());
            commonDao.persist(typeInDb);
            // The stored entity is returned in place of the argument, so callers see the persisted
            // state.
            businessType = typeInDb;
        }
        return businessType;
    }

}
