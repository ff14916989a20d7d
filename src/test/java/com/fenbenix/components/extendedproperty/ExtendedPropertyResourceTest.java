/*
 * Checks the Java-facing ExtendedPropertyResource. The service first creates a primary row with a
 * name. The resource then stores extended values for that id and reads them back as a map or as a
 * single value.
 */
package com.fenbenix.components.extendedproperty;

import static org.junit.Assert.*;

import com.fenbenix.components.extendedproperty.resource.ExtendedPropertyResource;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ExtendedPropertyResourceTest extends ExtendedPropertyFixture {
	@Autowired
	private ExtendedPropertyResource resource;
	@Autowired
	private ExtendedPropertyService service;

	@Test
	public void javaCallsSaveAndReadValues() {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("age", 3);
		values.put("note", "r");
		// A null id makes the service insert a primary row and return its new id, which the
		// resource then updates.
		String id = service.saveExtendedProperties(domain, model, null, java.util.Collections.<String, Object>singletonMap("name", "r"));
		resource.saveExtendedPropertyMap(domain, model, id, values);
		assertEquals(3, resource.getExtendedPropertyMap(model, id).get("age"));
		assertEquals("r", resource.getExtendedPropertyValue(model, id, "note"));
		assertEquals(4, resource.findExtendedProperties(model).size());
		// An unknown model code yields an empty map rather than an exception.
		assertTrue(resource.getExtendedPropertyMap(model + "x", id).isEmpty());
	}
}
