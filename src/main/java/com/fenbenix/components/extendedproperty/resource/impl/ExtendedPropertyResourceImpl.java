/*
 * Serves extended-property values and metadata as a JAX-RS resource, with GET and POST handlers
 * for reading and saving a record's properties. Reads go through the property service, but the map
 * lookup first asks the metadata service whether the model has any extended properties.
 * Single-value reads and writes are reshaped into the service's multi-value calls: one property
 * name becomes a one-element list, and one value becomes a one-entry map.
 */
package com.fenbenix.components.extendedproperty.resource.impl;

import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyMateData;
import com.fenbenix.components.extendedproperty.resource.ExtendedPropertyResource;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyMateDataService;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

@Path("extendedPropertyResource")
/**
 * 扩展属性相关的资源
 */
@Service
public class ExtendedPropertyResourceImpl implements ExtendedPropertyResource {

	@Resource
	private ExtendedPropertyService extendedPropertyService;
	
	@Resource
	private ExtendedPropertyMateDataService extendedPropertyMateDataService;
	
	/**
	 * 根据目标ID(id),得到封装了该id对应记录相应的扩展属性值的Map
	 * @param targetId
	 */
	@GET
	@Path("/getExtendedPropertyMap")
	@Produces(MediaType.APPLICATION_JSON) 
	@Override
	public Map<String, Object> getExtendedPropertyMap(@QueryParam("modelCode") String modelCode,
			@QueryParam("targetId") String targetId) {
		List<ExtendedPropertyMateData> propertyList = extendedPropertyMateDataService.findExtendedProperties(modelCode);
		// A model with no extended properties skips the service lookup, and this branch returns a
		// new empty map rather than null.
		if(CollectionUtils.isNotEmpty(propertyList)){
			return extendedPropertyService.findById(modelCode, targetId);
		}
		return new HashMap<>();
	}

	/**
	 * 保存目标ID(id),以及封装了该id对应记录相应的扩展属性的扩展属性值的Map
	 * @param targetId
	 * @param properties
	 */
	@POST
	@Path("/saveExtendedPropertyMap") 
	@Override
	public void saveExtendedPropertyMap(@QueryParam("tenantId") String tenantId, @QueryParam("modelCode") String modelCode, 
			                            @QueryParam("targetId") String targetId, Map<String, Object> properties) {
		// The properties map comes from the request body, while tenant, model and target come from
		// the query string.
		extendedPropertyService.saveExtendedProperties(tenantId, modelCode, targetId, properties);
	}
	
	@GET
	@Path("/getExtendedPropertyValue")
	@Produces(MediaType.APPLICATION_JSON)
	@Override
	public Object getExtendedPropertyValue(@QueryParam("modelCode") String modelNameCode, 
			                               @QueryParam("targetId") String targetId, @QueryParam("propertyName") String propertyName) {
		// Tenant is passed as null, and the condition "id=?" binds targetId as its only parameter
		// while fetching just the one named property.
		List<Map<String, Object>> data = extendedPropertyService.findByCondition(null, modelNameCode, Arrays.asList(propertyName), "id=?", new Object[]{targetId});
		// Only the first row is read; an empty result or a missing key yields null.
		return CollectionUtils.isNotEmpty(data)?data.get(0).get(propertyName):null;
	}

	/**
	 * 保存目标ID(id)对应记录的单个扩展属性值
	 * @param targetId
	 * @param propertyName
	 * @param propertyValue
	 */
	@Override
	public void saveExtendedPropertyValue(@PathParam("tenantId") String tenantId, @PathParam("modelCode") String modelCode,
			@PathParam("targetId") String targetId, @PathParam("propertyName") String propertyName, @PathParam("propertyValue") Object propertyValue) {
		// Wraps the single name/value pair in an immutable one-entry map so it goes through the
		// same save call as saveExtendedPropertyMap.
		extendedPropertyService.saveExtendedProperties(tenantId, modelCode, targetId, Collections.singletonMap(propertyName, propertyValue));
	}
	
	@GET
	@Path("/getExtendedProperties")
	@Produces(MediaType.APPLICATION_JSON)
	@Override
	public List<ExtendedPropertyMateData> findExtendedProperties(@QueryParam(value="modelCode") String modelCode) {
		// Returns the full metadata list, whereas getExtendedPropertyMap only checks it for
		// emptiness.
		return extendedPropertyMateDataService.findExtendedProperties(modelCode);
	}

	@Override
	public List<Map<String, Object>> findByCondition(@PathParam("tenantId") String tenantId, @PathParam("modelCode") String modelCode,
			@PathParam("onlyExtended") boolean onlyExtendedProperties, @PathParam("condition") String conditionString,
			@PathParam("parameters") Object... parameters) {
		// Passes the onlyExtended flag through; the overload below selects columns by name
		// instead.
		return extendedPropertyService.findByCondition(tenantId, modelCode, onlyExtendedProperties, conditionString, parameters);
	}

	@Override
	public List<Map<String, Object>> findByCondition(@PathParam("tenantId") String tenantId, @PathParam("modelCode") String modelCode,
			@PathParam("propertyNames") List<String> propertyNames, @PathParam("condition") String conditionString,
			@PathParam("parameters") Object... parameters) {
		return extendedPropertyService.findByCondition(tenantId, modelCode, propertyNames, conditionString, parameters);
	}

}
