/*
 * Covers property metadata on the fixture model. It lists fixed, extended and unassigned columns,
 * then adds, checks and deletes a property along with its selector config. It also parses type
 * configuration strings and converts ext_-prefixed request parameters into values typed by each
 * property's database type.
 */
package com.fenbenix.components.extendedproperty;

import static org.junit.Assert.*;

import com.fenbenix.components.extendedproperty.entity.impl.ExtendedPropertyMateDataBean;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyConfigService;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;

public class ExtendedPropertyMateDataServiceTest extends ExtendedPropertyFixture {
	@Autowired
	private ExtendedPropertyConfigService configs;

	/**
	 * Maps each MODEL_EXT column that no property uses to its display type name. Keys come back in
	 * lower case, e.g. spare.
	 */
	private Map<String, String> unassigned() {
		Map<String, String> result = new HashMap<String, String>();
		for (Map<String, String> col : mateData.getUnassigedColumns(model)) {
			result.put(col.get("columnName"), col.get("displayTypeName"));
		}
		return result;
	}

	@Test
	public void addFindCheckAndDeleteAProperty() {
		assertEquals(2, mateData.findFixedProperties(model).size());
		assertEquals(4, mateData.findExtendedProperties(model).size());
		Map<String, String> before = unassigned();
		assertEquals("字符串", before.get("spare"));
		assertEquals(before.keySet().toString(), 2, before.size()); // spare, business_type_id

		ExtendedPropertyMateDataBean spare = prop(model, "spare", "VARCHAR", TEXT, "");
		mateData.addExtendedPropertyMateData(spare);
		assertTrue(mateData.getByModelCodeAndPropertyName(model, "spare").isExtended());
		assertFalse(unassigned().containsKey("spare"));
		assertTrue(mateData.existPropertyName(model, "spare", null));
		// Passing spare's own id excludes it from the check, so keeping an unchanged name while
		// editing is allowed.
		assertFalse(mateData.existPropertyName(model, "spare", spare.getId()));
		assertFalse(mateData.existPropertyName(model, "other", null));

		configs.saveUserSelectorConfig(spare.getId());
		// Deleting the property also removes the USER_SELECTOR config saved for it just above.
		mateData.delete(model, "spare");
		assertNull(mateData.getByModelCodeAndPropertyName(model, "spare"));
		assertTrue(configs.getByUseCase(model, "USER_SELECTOR").isEmpty());
	}

	@Test
	public void convertsTypeConfigAndRequestValues() throws Exception {
		// Pairs are split on ; and each key from its value on :. Both "c:d:e", which has two
		// colons, and "f", which has none, are dropped.
		Map<String, String> config = mateData.converTypeConfigToMap("a:1;b:2;c:d:e;f");
		assertEquals("{a=1, b=2}", new java.util.TreeMap<String, String>(config).toString());

		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("ext_age", "7");
		request.addParameter("ext_score", "1.5");
		request.addParameter("ext_birth", "2020-01-02");
		request.addParameter("ext_note", "hi");
		request.addParameter("other", "x");
		// Only ext_ parameters are read, with the prefix stripped. Each value is converted by the
		// property's database type: INTEGER 7, DOUBLE 1.5, DATE parsed as yyyy-MM-dd. The
		// parameter "other" is ignored, leaving four values.
		Map<String, Object> values = mateData.extractPropertiesFromRequest(request, model);
		assertEquals(4, values.size());
		assertEquals(7, values.get("age"));
		assertEquals(1.5, values.get("score"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02"), values.get("birth"));
		assertEquals("hi", values.get("note"));

		// An ext_ parameter with no matching property raises a RuntimeException whose message
		// contains its name.
		request.addParameter("ext_unknown", "1");
		try {
			mateData.extractPropertiesFromRequest(request, model);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("unknown"));
		}
	}
}
