/*
 * Reads and writes extended property configs, which are rows that tie a metadata entry to a use
 * case. Queries go to ExtendedPropertyConfigDao. getConfigData turns configs into plain maps for
 * display. saveUserSelectorConfig creates a USER_SELECTOR config through CommonDao, and
 * deleteConfig removes configs by metadata id.
 */
package com.fenbenix.components.extendedproperty.service.impl;

import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.components.extendedproperty.dao.ExtendedPropertyConfigDao;
import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyConfig;
import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyMateData;
import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyUseCase;
import com.fenbenix.components.extendedproperty.entity.impl.ExtendedPropertyConfigBean;
import com.fenbenix.components.extendedproperty.entity.impl.ExtendedPropertyMateDataBean;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyConfigService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ExtendedPropertyConfigServiceImpl implements
        ExtendedPropertyConfigService {

    @Autowired
    private ExtendedPropertyConfigDao extendedPropertyConfigDao;

    @Autowired
    private CommonDao commonDao;

    /**
     * This overload filters by tenant and business type code. The three-argument overload below
     * filters by business type id instead.
     */
    @Override
    public List<ExtendedPropertyConfig> getWithMateDataByUseCase(
            String tenantId, String businessTypeCode, String scope,
            String useCase) {
        return this.extendedPropertyConfigDao
                .getWithMateDataByUseCase(tenantId, businessTypeCode, scope,
                        useCase);
    }

    public List<ExtendedPropertyConfig> getWithMateDataByUseCase(
            String businessTypeId, String scope, String useCase) {
        return this.extendedPropertyConfigDao
                .getWithMateDataByUseCase(businessTypeId, scope, useCase);
    }

    public List<ExtendedPropertyConfig> getByUseCase(String scope, String useCase) {
        return this.extendedPropertyConfigDao.getByUseCase(scope, useCase);
    }
    
    /**
     * Builds one map per config with the keys mateDataId, configId, propertyName and label, in the
     * DAO's order. An empty config list yields an empty list.
     */
    @Override
    public List<Map<String,Object>> getConfigData(String scope,String usecase){
        List<ExtendedPropertyConfig> configs = this.getByUseCase(scope, usecase);
        List<Map<String,Object>> result = new ArrayList<>();
        for(ExtendedPropertyConfig config : configs){
            Map<String,Object> map = new HashMap<>();
            map.put("mateDataId", config.getMateData().getId());
            map.put("configId", config.getId());
            map.put("propertyName", config.getMateData().getPropertyName());
            String label = config.getLabel();
            // A blank label (null, empty or whitespace) falls back to the metadata's comment text.
            // For example, label "  " with comment text "Phone" gives label "Phone".
            map.put("label",StringUtils.isBlank(label)?config.getMateData().getCommentText():label);
            result.add(map);
        }
        return result;
    }

    @Override
    public ExtendedPropertyConfig saveUserSelectorConfig(String mateDataId) {
        // Only the metadata and the use case are set, with no label. getConfigData therefore shows
        // the metadata's comment text for configs made here.
        ExtendedPropertyConfig config = new ExtendedPropertyConfigBean();
        // The metadata is loaded by id so that the config references the entity, not just the id
        // string.
        ExtendedPropertyMateData mateData = commonDao
                .findById(ExtendedPropertyMateDataBean.class, mateDataId);
        config.setMateData(mateData);
        config.setUseCase(ExtendedPropertyUseCase.USER_SELECTOR.toString());
        commonDao.persist(config);
        return config;
    }
    
    @Override
    public void deleteConfig(String propertyMateDataId) {
        // Callers such as the metadata delete run this before removing the metadata row itself.
        this.extendedPropertyConfigDao.deleteConfig(propertyMateDataId);
    }
}
