/*
 * Manages property metadata, which records which columns of a model's tables are exposed as named
 * properties and with what type. Lookups go to ExtendedPropertyMateDataDao. delete removes the
 * configs first and then the metadata row. getUnassigedColumns compares the extension table's
 * columns against the assigned metadata. extractPropertiesFromRequest reads "ext_" request
 * parameters, finds each one's metadata in the given scope and converts the first value according
 * to its database type.
 */
package com.fenbenix.components.extendedproperty.service.impl;

import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.commons.util.EnumUtils;
import com.fenbenix.components.extendedproperty.dao.ExtendedPropertyMateDataDao;
import com.fenbenix.components.extendedproperty.dao.ModelNameMateDataDao;
import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyMateData;
import com.fenbenix.components.extendedproperty.entity.ModelNameMateData;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyConfigService;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyMateDataService;
import com.fenbenix.components.extendedproperty.type.SQLType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ExtendedPropertyMateDataServiceImpl implements ExtendedPropertyMateDataService {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Resource
	private ExtendedPropertyMateDataDao mateDataDao;
	
	@Resource
	private ModelNameMateDataDao modelNameMateDao;
	
	@Resource
	private ExtendedPropertyConfigService config;
	
	@Resource
	private CommonDao commonDao;

	private static final String HTML_ELEMENT_NAME_PREFIX = "ext_";

	@Override
	public List<ExtendedPropertyMateData> findExtendedProperties(
			String models) {
		return mateDataDao.findExtendedProperties(models);
	}

	@Override
	public List<ExtendedPropertyMateData> findFixedProperties(
			String models) {
		return mateDataDao.findFixedProperties(models);
	}

	/**
	 * True when at least one metadata row carries the code. The count is logged at debug level.
	 */
	public boolean existRecordByBusinessTypeCode(String businessTypeCode) {
		long count= mateDataDao.getCountByBusinessTypeCode(businessTypeCode);
		logger.debug("exist count:{} for business type code:{}",count, businessTypeCode);
		return count > 0;
	}

	/**
	 * As with business type codes, a match that carries the same id is not a conflict, so renaming
	 * checks while editing a property do not flag the property itself.
	 */
	public boolean existPropertyName(String scope, String propertyName,String id) {
		ExtendedPropertyMateData propertyInfo = mateDataDao.getPropertyMateData(scope, propertyName);
		if(propertyInfo!=null&&!propertyInfo.getId().equals(id)){
			return true;
		}
		return false;
	}

	@Override
	public ExtendedPropertyMateData getByModelCodeAndPropertyName(
			String scope, String propertyName) {
		return mateDataDao.getPropertyMateData(scope, propertyName);
	}

	/**
	 * The extended and editable flags are forced to true before persisting, overriding whatever
	 * the caller set.
	 */
	public void addExtendedPropertyMateData(
			ExtendedPropertyMateData extendedProperty) {
		extendedProperty.setExtended(true);//是扩展的
		extendedProperty.setEditable(true);//可编辑
		commonDao.persist(extendedProperty);
	}

    @Override
    public void delete(String scope, String propertyName) {
        // The metadata must exist, because getId is called on the result. Its configs are deleted
        // before the row they reference.
        ExtendedPropertyMateData mateData = this.mateDataDao.getPropertyMateData(scope,
                propertyName);
        this.config.deleteConfig(mateData.getId());
        commonDao.remove(mateData);
        
    }

    /**
     * Starts from every column of the scope's extension table and adds displayTypeName from the
     * enums.SQLType key-value mapping, which is null when the typeName has no entry. It then drops
     * each column already bound to a property. The scope must be a known model code, since
     * getExtTableName is called on the lookup result.
     */
    public List<Map<String, String>> getUnassigedColumns(String scope) {
        ModelNameMateData modelName = this.modelNameMateDao.findByCode(scope);
        List<Map<String, String>> columns = this.modelNameMateDao.getTableColumns(modelName.getExtTableName());
        Map<String, String> enumKeyValues = EnumUtils.getEnumKeyValue("enums.SQLType");
        for(Map<String, String> col : columns){
            String typeName = col.get("typeName");
            String displayTypeName = enumKeyValues.get(typeName);
            col.put("displayTypeName", displayTypeName);
        }
        List<ExtendedPropertyMateData> assigned = this.findExtendedProperties(scope);
        //remove assigned columns from the unassigned columns
        for(ExtendedPropertyMateData m : assigned){
           for(Iterator<Map<String, String>> iterator = columns.iterator();iterator.hasNext();){
               Map<String, String> col = iterator.next();
               // The property's column name is lowercased but the table column is compared as
               // given. Assigned "EXT_STR1" therefore removes "ext_str1" only when the table
               // reports it in lowercase.
               if(m.getColumnName().toLowerCase().equals(col.get("columnName"))){
                   iterator.remove();
               }
           }
           
        }
        
        return columns;
    }

    /**
     * Parses "key:value;key:value" into a map. A piece that does not split into exactly two parts
     * is skipped. For example, "min:1;max:10;flag" gives {min=1, max=10}, and "a:b:c" is dropped.
     * A repeated key keeps its last value. An empty string gives an empty map, and typeConfig must
     * not be null.
     */
    @Override
    public Map<String, String> converTypeConfigToMap(String typeConfig) {
        Map<String,String> result = new HashMap<>();
        String[] config = typeConfig.split(";");
        for(String keyValue : config){
            String[] kv = keyValue.split(":");
            if(kv.length==2){
                result.put(kv[0], kv[1]);
            }
        }
        return result;
    }

    /**
     * The pattern is applied by a new SimpleDateFormat for each DATE value, since SimpleDateFormat
     * instances are not thread-safe.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    public Map<String, Object> extractPropertiesFromRequest(HttpServletRequest request, String scope) {
        Map<String,String[]> paras = request.getParameterMap();
        Map<String,Object> result = new HashMap<>() ;
        if(paras != null){
            for(Map.Entry<String, String[]> para : paras.entrySet()){
                String key = para.getKey();
                // Only prefixed parameters are handled, and the prefix is removed to get the
                // property name. For example, "ext_age" becomes "age", and other parameters are
                // ignored.
                if (key.startsWith(HTML_ELEMENT_NAME_PREFIX)) {
                    key = key.substring(HTML_ELEMENT_NAME_PREFIX.length());
                    ExtendedPropertyMateData mateData = this
                            .getByModelCodeAndPropertyName(scope, key);
                    if(mateData!=null){
                        String databaseType = mateData.getDataBaseType();
                        // Only the first value of a multi-valued parameter is used.
                        String value = para.getValue()[0];
                        // The four type checks are independent. A database type outside INTEGER,
                        // DOUBLE, DATE and VARCHAR leaves the key out of the result. A non-numeric
                        // or empty value for INTEGER or DOUBLE throws NumberFormatException.
                        if(SQLType.INTEGER.toString().equals(databaseType)){
                            result.put(key, Integer.valueOf(value));
                        }
                        if(SQLType.DOUBLE.toString().equals(databaseType)){
                            result.put(key, Double.valueOf(value));
                        }
                        if(SQLType.DATE.toString().equals(databaseType)){
                            try {
                                result.put(key, new SimpleDateFormat(DATE_PATTERN).parse(value));
                            } catch (ParseException e) {
                                // Wrapping the ParseException as a RuntimeException aborts the
                                // whole extraction on one bad date. Under Spring's default rules
                                // this also marks the transaction for rollback.
                                throw new RuntimeException(e);
                            }
                        }
                        if(SQLType.VARCHAR.toString().equals(databaseType)){
                            result.put(key, value);
                        }
                    }else{
                        // An "ext_" parameter with no metadata in this scope fails the call
                        // instead of being skipped.
                        throw new RuntimeException("can not find the property "+key+" for modelCode "+scope);
                    }
                }
            }
        }
        return result;
    }

}
