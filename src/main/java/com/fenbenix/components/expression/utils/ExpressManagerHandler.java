/*
 * Gives callers access to every ExpressVariableResource and ExpressFunctionResource bean that
 * Spring injects into the two sets. The resources are offered either as fresh set copies or as
 * maps keyed by resource name. The injected sets are only read here, never modified.
 */
package com.fenbenix.components.expression.utils;

import com.fenbenix.components.expression.resource.ExpressFunctionResource;
import com.fenbenix.components.expression.resource.ExpressVariableResource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExpressManagerHandler{
	private Logger logger = LoggerFactory.getLogger(ExpressManagerHandler.class);

	@Autowired
	private Set<ExpressVariableResource> varInstances;
	
	@Autowired
	private Set<ExpressFunctionResource> funcInstances;
	
	public Set<ExpressVariableResource> getVarInstances() {		
		if(logger.isInfoEnabled()) {
			logger.info("ExpressManagerHandler init getVarInstances ..................varInstances.size()= "+varInstances.size());
		}
		// Returns a new HashSet, so callers can add or remove entries without changing the
		// injected set; the resource objects themselves are shared.
		return new HashSet<ExpressVariableResource>(varInstances);
	}

	public Set<ExpressFunctionResource> getFuncInstances() {
		if(logger.isInfoEnabled()) {
			logger.info("ExpressManagerHandler init getFuncInstances ..................funcInstances.size()= "+funcInstances.size());
		}
		return new HashSet<ExpressFunctionResource>(funcInstances);
	}
	
	/**
	 * Builds a new map on each call and skips resources with a blank name. When two resources
	 * share a name, the one iterated last wins, and the set's iteration order is not defined.
	 */
	public Map<String,ExpressVariableResource> getVarInstanceMap() {
		Map<String,ExpressVariableResource> varInstanceMap =  new HashMap<String,ExpressVariableResource>();
		if(!varInstances.isEmpty()) {
			for(ExpressVariableResource o:varInstances) {				
				if(StringUtils.isNotBlank(o.getName())) {					
					varInstanceMap.put(o.getName(),o);
				}
			}
		}
		return varInstanceMap;
	}
	
	/**
	 * Same rules as getVarInstanceMap: blank names are skipped and duplicate names keep whichever
	 * resource the set yields last.
	 */
	public Map<String,ExpressFunctionResource> getFuncInstanceMap() {
		Map<String,ExpressFunctionResource> funcInstanceMap =  new HashMap<String,ExpressFunctionResource>();
		if(!funcInstances.isEmpty()) {
			
			for(ExpressFunctionResource o:funcInstances) {			
				if(StringUtils.isNotBlank(o.getName())) {										
					funcInstanceMap.put(o.getName(),o);
				}
			} 
		}
		return funcInstanceMap;
	}

	

}
