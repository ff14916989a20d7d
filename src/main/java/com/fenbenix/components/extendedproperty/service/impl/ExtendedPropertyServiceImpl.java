/*
 * Queries, saves and drops extended property data for a model ("scope"), where each model has a
 * primary table and an extension table. Each public query routes to the private find. find loads
 * the scope's fixed and extended metadata, turns them into property-name to column-name maps
 * through createExtendedPropertyQuery and passes an ExtendedPropertyQuery to ExtendedPropertyDao.
 * Saves build an ExtendedPropertyPersistent from the same maps. Models are resolved by modelCode
 * against the cached model-name metadata, and an unknown scope throws IllegalArgumentException.
 * getHtml renders one property's edit or view markup through the property type looked up by class
 * name.
 */
package com.fenbenix.components.extendedproperty.service.impl;

import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.components.extendedproperty.dao.ExtendedPropertyDao;
import com.fenbenix.components.extendedproperty.entity.BusinessType;
import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyMateData;
import com.fenbenix.components.extendedproperty.entity.impl.BusinessTypeBean;
import com.fenbenix.components.extendedproperty.entity.impl.ModelNameMateDataBean;
import com.fenbenix.components.extendedproperty.model.ExtendedPropertyPersistent;
import com.fenbenix.components.extendedproperty.model.ExtendedPropertyQuery;
import com.fenbenix.components.extendedproperty.model.TypeUsecase;
import com.fenbenix.components.extendedproperty.service.BusinessTypeService;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyMateDataService;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyService;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyTypeService;
import com.fenbenix.components.extendedproperty.service.ModelNameMateDataService;
import com.fenbenix.components.extendedproperty.type.ExtendedPropertyType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanPropertyValueEqualsPredicate;
import org.apache.commons.beanutils.BeanToPropertyValueTransformer;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ExtendedPropertyServiceImpl implements ExtendedPropertyService {

    @Autowired
    private CommonDao commonDao;

    @Autowired
    private ExtendedPropertyDao extendedPropertyDao;

    @Autowired
    private ExtendedPropertyMateDataService mateDataService;

    @Autowired
    private BusinessTypeService businessTypeService;

    @Autowired
    private ModelNameMateDataService modelNameMateDataService;
    
    @Autowired
    private ExtendedPropertyTypeService typeService;

    // ------------ query -------------------

    public List<Map<String, Object>> find(String domain, String scope,
            boolean onlyExtendedProperties) {
        // This query has no condition, no parameters and no column list, and it is paginated.
        return find(domain, scope, onlyExtendedProperties, null, null, null,
                null, true);
    }

    @Override
    public List<Map<String, Object>> findByCondition(String domain,
            String scope, boolean onlyExtendedProperties,
            String conditionString, Object... parameters) {
        // Positional parameters are passed as an array. An empty array is not set on the query.
        return find(domain, scope, onlyExtendedProperties, null,
                conditionString, parameters, null, true);
    }

    public List<Map<String, Object>> findByCondition(String domain,
            String scope, boolean onlyExtendedProperties,
            String conditionString, Map<String, Object> parameters) {
        // Named parameters are passed as a map. An empty map is not set on the query.
        return find(domain, scope, onlyExtendedProperties, null,
                conditionString, null, parameters, true);
    }

    @Override
    public List<Map<String, Object>> findByCondition(String domain,
            String scope, List<String> columnNames, String conditionString,
            Object... parameters) {
        // onlyExtendedProperties is false here, so the columnNames list can name fixed properties
        // as well as extended ones.
        return find(domain, scope, false, columnNames, conditionString,
                parameters, null, true);
    }

    @Override
    public Map<String, Object> findById(String scope, String targetId) {
        // No domain filter is applied, only extended properties are read and there is no
        // pagination. The call returns the first row, or null when no row has that id.
        List<Map<String, Object>> result = find(null, scope, true, null,
                "id=?", new Object[] { targetId }, null, false);
        if (CollectionUtils.isNotEmpty(result)) {
            return result.get(0);
        } else {
            return null;
        }
    }

    @Override
    public String saveExtendedProperties(String domain, String scope,
            String targetId, Map<String, Object> extensionValues) {
        // An empty value map returns null without looking up the model or calling the DAO. The map
        // must not be null.
        if (extensionValues.isEmpty()) {
            return null;
        }
        // Throws IllegalArgumentException when the scope is not a cached model code.
        ModelNameMateDataBean modelNameMateData = findModelNameMateDataByAttribute(
                "modelCode", scope);
        List<ExtendedPropertyMateData> primaryTableColumMateInfo = this.mateDataService
                .findFixedProperties(scope);
        // Each map goes from property name to column name. For example, a property "age" stored in
        // column AGE_COL gives {age=AGE_COL}. The DAO uses these maps to place each value in the
        // primary or the extension table.
        Map<String, String> primaryTableColumnNames = com.fenbenix.commons.util.CollectionUtils
                .extractMap(primaryTableColumMateInfo, "propertyName",
                        "columnName");
        List<ExtendedPropertyMateData> extensionTableColumMateInfo = this.mateDataService
                .findExtendedProperties(scope);
        Map<String, String> extensionTableColumnNames = com.fenbenix.commons.util.CollectionUtils
                .extractMap(extensionTableColumMateInfo, "propertyName",
                        "columnName");
        ExtendedPropertyPersistent persistentVo = new ExtendedPropertyPersistent();
        persistentVo.setC_domain(domain);
        persistentVo.setTargetId(targetId);
        persistentVo.setPrimaryTable(modelNameMateData.getPrimaryTableName());
        persistentVo.setExtendedTable(modelNameMateData.getExtTableName());
        persistentVo.setPrimaryTableColumnNames(primaryTableColumnNames);
        persistentVo.setExtendedTableColumnNames(extensionTableColumnNames);
        persistentVo.setData(extensionValues);
        // The string the DAO returns is passed back to the caller unchanged.
        return extendedPropertyDao.executeSave(persistentVo);
    }

    public void dropExtendedProperty(String domain, String scope,
            String propertyName) {
        // The domain argument is not used. The property is removed by scope and name together with
        // its configs.
        this.mateDataService.delete(scope, propertyName);
    }

    public void dropByBusinessType(String domain, String businessTypeCode) {
        BusinessType businessType = businessTypeService.findByTenantIdAndCode(
                domain, businessTypeCode);
        // The domain is used as the tenant id. The business type must exist, because the private
        // overload calls getId on it.
        dropByBusinessType(businessType);
    }

    public void dropByBusinessTypeId(String businessTypeId) {
        BusinessType businessType = commonDao.findById(
                BusinessTypeBean.class, businessTypeId);
        dropByBusinessType(businessType);
    }

    private void dropByBusinessType(BusinessType businessType) {
        // Collects the extension table name of every cached model so the DAO can remove this
        // type's rows from each one. The type record itself is removed only after its data.
        List<String> extTableNames = (List<String>) CollectionUtils.collect(
                modelNameMateDataService.getCachableModelNameMateData(),
                new BeanToPropertyValueTransformer("extTableName"));
        this.extendedPropertyDao.dropByBusinessType(businessType.getId(),
                extTableNames);
        commonDao.remove(businessType);
    }

    // --------------- private methods ---------------------

    private List<Map<String, Object>> find(String domain, String scope,
            boolean onlyExtendedProperties, List<String> propertyNames,
            String conditionString, Object[] arrayParameters,
            Map<String, Object> mapParameters, boolean paginated) {
        // Both metadata lists are loaded for every query. createExtendedPropertyQuery requires the
        // extended list to be non-empty.
        List<ExtendedPropertyMateData> primaryTableColumMateInfo = mateDataService
                .findFixedProperties(scope);
        List<ExtendedPropertyMateData> extensionTableColumMateInfo = mateDataService
                .findExtendedProperties(scope);
        ExtendedPropertyQuery query = createExtendedPropertyQuery(scope,
                primaryTableColumMateInfo, extensionTableColumMateInfo);
        // The domain may be null, as in findById.
        query.setC_domain(domain);
        // A blank condition, an empty array or an empty map leaves that part of the query at its
        // default.
        if (StringUtils.isNotBlank(conditionString)) {
            query.setConditions(conditionString);
        }
        if (ArrayUtils.isNotEmpty(arrayParameters)) {
            query.setArrayParameters(arrayParameters);
        }
        if (MapUtils.isNotEmpty(mapParameters)) {
            query.setMapParameters(mapParameters);
        }
        query.setOnlyExtendedProperties(onlyExtendedProperties);
        query.setCustomerPropertyNames(propertyNames);
        query.setPaginated(paginated);
        return extendedPropertyDao
                .executeQuery(query);
    }

    private ExtendedPropertyQuery createExtendedPropertyQuery(String scope,
            List<ExtendedPropertyMateData> primaryTableColumMateInfo,
            List<ExtendedPropertyMateData> extensionTableColumMateInfo) {
        ExtendedPropertyQuery query = new ExtendedPropertyQuery();
        ModelNameMateDataBean modelNameMateData = findModelNameMateDataByAttribute(
                "modelCode", scope);
        query.setPrimaryTableName(modelNameMateData.getPrimaryTableName());
        query.setExtendedTableName(modelNameMateData.getExtTableName());
        Map<String, String> primaryTableColumnNames = null;
        // With no fixed metadata, the primary table still gets an id to ID mapping so rows can be
        // joined and keyed.
        if (CollectionUtils.isEmpty(primaryTableColumMateInfo)) {
            primaryTableColumnNames = new HashMap<String, String>();
            primaryTableColumnNames.put("id", "ID");
        } else {
            primaryTableColumnNames = com.fenbenix.commons.util.CollectionUtils.extractMap(
                    primaryTableColumMateInfo, "propertyName", "columnName");
        }
        query.setPrimaryTableColumnNames(primaryTableColumnNames);
        // Extension metadata is mandatory. Without it the query cannot be built, and a
        // RuntimeException names the extension table.
        if (CollectionUtils.isEmpty(extensionTableColumMateInfo)) {
            throw new RuntimeException("environment configure incomplete: table "
                    + query.getExtendedTableName()
                    + " columns information is not configured");
        }
        Map<String, String> extensionTableColumnNames = com.fenbenix.commons.util.CollectionUtils
                .extractMap(extensionTableColumMateInfo, "propertyName",
                        "columnName");
        query.setExtendedTableColumnNames(extensionTableColumnNames);
        return query;
    }

    private ModelNameMateDataBean findModelNameMateDataByAttribute(
            String attributeName, String value) {
        // Scans the cached model list and returns the first bean whose modelCode equals value. The
        // attributeName argument does not change the property that is compared.
        Object nameMateBean = CollectionUtils.find(modelNameMateDataService
                .getCachableModelNameMateData(),
                new BeanPropertyValueEqualsPredicate("modelCode", value));
        if (nameMateBean == null) {
            throw new IllegalArgumentException(
                    "unsupported extension model name/class: " + value);
        }
        return (ModelNameMateDataBean) nameMateBean;
    }

    public String getHtml(String scope, String propertyName, String name,
            String[] value, TypeUsecase usecase) {
        String html = "";
        // The scope is checked against the cached models before any metadata lookup, so an unknown
        // scope fails with its own message.
        boolean existModelCode = CollectionUtils.exists(
                modelNameMateDataService.getCachableModelNameMateData(),
                new BeanPropertyValueEqualsPredicate("modelCode", scope));
        if (existModelCode) {
            ExtendedPropertyMateData mateData = mateDataService
                    .getByModelCodeAndPropertyName(scope, propertyName);
            if(mateData == null){
                throw new RuntimeException("未找到属性名称: "+propertyName);
            }
            // The property type configuration is parsed with converTypeConfigToMap, so it must not
            // be null.
            Map<String, String> config = mateDataService
                    .converTypeConfigToMap(mateData.getPropertyTypeConfigration());
            //添加其它配置项
            config.put("maxLength", mateData.getMaxLength()==null? "":mateData.getMaxLength().toString());
            config.put("nullable", mateData.getNullable()==null? "":mateData.getNullable().toString());
            // The renderer is chosen by the metadata's property type class name.
            ExtendedPropertyType type = this.typeService.getTypeByClassName(mateData.getPropertyType());
            // Any use case other than EDIT, including null, renders the view form. The view
            // fragments are joined with "&nbsp;".
            if(TypeUsecase.EDIT.equals(usecase)){
                // The edit element's name is the given name, or propertyName when the name is
                // blank.
                html = type.getEditRenderHTML(config, (StringUtils.isBlank(name)?propertyName:name), value);
            }else{
                String[] htmls = type.getViewRenderHTML(config, value);
                html = StringUtils.join(htmls, "&nbsp;");
            }
            
        } else {
            throw new RuntimeException("未找到可用实体代码: " + scope);
        }
        return html;
    }

}
