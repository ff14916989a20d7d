/*
 * Exposes extended-property configuration lookups. Each call passes its arguments unchanged and in
 * the same order to the injected configuration service and returns that service's result.
 */
package com.fenbenix.components.extendedproperty.resource.impl;

import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyConfig;
import com.fenbenix.components.extendedproperty.resource.ExtendedPropertyConfigResource;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyConfigService;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 扩展配置资源实现
 */
@Service
public class ExtendedPropertyConfigResourceImpl implements ExtendedPropertyConfigResource {

    @Resource
    private ExtendedPropertyConfigService extendedPropertyConfigService;

    /**
     * 根据业务类型和使用场景查找扩展配置和元数据
     * @param tenantId
     * @param businessTypeCode 业务类型code
     * @param modelCode
     * @param usecase  使用场景
     * @return 扩展配置列表和元数据
     */
    @Override
    public List<ExtendedPropertyConfig> getWithMateDataByUseCase(String tenantId,String businessTypeCode,String modelCode, String usecase){
        return extendedPropertyConfigService.getWithMateDataByUseCase(tenantId,businessTypeCode,modelCode,usecase);
    }

    /**
     * 查询模块的扩展属性显示配置和配置数据
     * @param modelCode 模块编码
     * @return 查询扩展属性列表数据
     */
    @Override
    public List<Map<String, Object>> getConfigData(String modelCode, String usecase) {
        // Unlike getWithMateDataByUseCase, this lookup takes no tenant or business type, only the
        // model code and use case.
        return extendedPropertyConfigService.getConfigData(modelCode, usecase);
    }
}
