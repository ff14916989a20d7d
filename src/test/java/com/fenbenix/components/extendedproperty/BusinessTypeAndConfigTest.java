/*
 * Covers business types and their property configs on the model from ExtendedPropertyFixture. It
 * saves types, checks code uniqueness per tenant and renames in place. It then drops types
 * together with their typed property metadata, and reads the configs of a use case in sort order.
 * Each test uses a fresh random tenant and code, so types from other tests and runs do not affect
 * the counts.
 */
package com.fenbenix.components.extendedproperty;

import static org.junit.Assert.*;

import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyMateData;
import com.fenbenix.components.extendedproperty.entity.impl.BusinessTypeBean;
import com.fenbenix.components.extendedproperty.entity.impl.ExtendedPropertyConfigBean;
import com.fenbenix.components.extendedproperty.entity.impl.ExtendedPropertyMateDataBean;
import com.fenbenix.components.extendedproperty.resource.ExtendedPropertyConfigResource;
import com.fenbenix.components.extendedproperty.service.BusinessTypeService;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyConfigService;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyService;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class BusinessTypeAndConfigTest extends ExtendedPropertyFixture {
	@Autowired
	private BusinessTypeService types;
	@Autowired
	private ExtendedPropertyConfigService configs;
	@Autowired
	private ExtendedPropertyConfigResource configResource;
	@Autowired
	private ExtendedPropertyService service;

	/**
	 * First makes sure the USER model has name and positionInfo properties; the first test expects
	 * at least two USER_SELECTOR configs after a save. A null id makes the save insert, while an
	 * existing id makes it update that type.
	 */
	private BusinessTypeBean save(String tenant, String id, String code) {
		for (String name : new String[] { "name", "positionInfo" }) {
			if (mateData.getByModelCodeAndPropertyName("USER", name) == null) {
				commonDao.persist(prop("USER", name, "VARCHAR", TEXT, ""));
			}
		}
		BusinessTypeBean type = new BusinessTypeBean();
		type.setId(id);
		type.setBusinessTypeCode(code);
		type.setBusinessTypeName(code + " name");
		return types.saveBusinessType(tenant, type);
	}

	/**
	 * Adds an extended property of the fixture model tied to the type, plus a FORM config with the
	 * given label and sort number. A null label leaves getConfigData to fall back to the comment
	 * text, e.g. "spare comment".
	 */
	private ExtendedPropertyMateData typedProperty(BusinessTypeBean type, String name, String label, int sort) {
		ExtendedPropertyMateDataBean p = prop(model, name, "VARCHAR", TEXT, "");
		p.setBusinessType(type);
		mateData.addExtendedPropertyMateData(p);
		ExtendedPropertyConfigBean c = new ExtendedPropertyConfigBean();
		c.setMateData(p);
		c.setBusinessType(type);
		c.setUseCase("FORM");
		c.setLabel(label);
		c.setSortNum(sort);
		commonDao.persist(c);
		return p;
	}

	@Test
	public void businessTypesAreSavedCheckedAndDropped() {
		String tenant = UUID.randomUUID().toString(), code = "c" + tenant;
		BusinessTypeBean type = save(tenant, null, code);
		int selectorConfigs = configs.getByUseCase("USER", "USER_SELECTOR").size();
		assertTrue(selectorConfigs >= 2);
		save(tenant, null, code); // the code exists: neither a type nor a config is added
		assertEquals(selectorConfigs, configs.getByUseCase("USER", "USER_SELECTOR").size());
		// An existing code is invalid in the same tenant when no id is given. It becomes valid
		// when the type's own id is excluded, and in another tenant.
		assertFalse(types.checkBusinessTypeCode(tenant, code, null).isValid());
		assertTrue(types.checkBusinessTypeCode(tenant, code, type.getId()).isValid());
		assertTrue(types.checkBusinessTypeCode(tenant + "x", code, null).isValid());

		// Saving with the existing id and a new code renames the type in place. The old code is no
		// longer found and the tenant still has one type.
		save(tenant, type.getId(), code + "2");
		assertEquals(code + "2 name", types.findByTenantIdAndCode(tenant, code + "2").getBusinessTypeName());
		assertNull(types.findByTenantIdAndCode(tenant, code));
		assertEquals(1, types.findByTenantId(tenant).size());

		typedProperty(type, "spare", null, 1);
		assertTrue(mateData.existRecordByBusinessTypeCode(code + "2"));
		// Dropping by tenant and code removes the type and the extended property tied to it.
		service.dropByBusinessType(tenant, code + "2");
		assertTrue(types.findByTenantId(tenant).isEmpty());
		assertFalse(mateData.existRecordByBusinessTypeCode(code + "2"));
		assertNull(mateData.getByModelCodeAndPropertyName(model, "spare"));

		service.dropByBusinessTypeId(save(tenant, null, code).getId());
		assertTrue(types.findByTenantId(tenant).isEmpty());
	}

	@Test
	public void configsOfAUseCaseInSortOrderWithLabels() {
		String tenant = UUID.randomUUID().toString(), code = "c" + tenant;
		BusinessTypeBean type = save(tenant, null, code);
		// The property with sort 2 is added first, so the expected order shows that results follow
		// sortNum rather than insertion order.
		ExtendedPropertyMateData second = typedProperty(type, "spare", null, 2);
		// business_type_id is a MODEL_EXT column that the fixture leaves unassigned, so it can
		// back a property here.
		typedProperty(type, "business_type_id", "first", 1);
		List<Map<String, Object>> data = configs.getConfigData(model, "FORM");
		assertEquals("first", data.get(0).get("label"));
		assertEquals("spare comment", data.get(1).get("label"));
		assertEquals(second.getId(), data.get(1).get("mateDataId"));
		// The resource returns the same list as the service for the same model and use case.
		assertEquals(data, configResource.getConfigData(model, "FORM"));
		assertEquals("first", configs.getByUseCase(model, "FORM").get(0).getLabel());
		assertEquals("spare",
				configResource.getWithMateDataByUseCase(tenant, code, model, "FORM").get(1).getMateData().getPropertyName());
		// Looking up by tenant and code, and by type id, each finds both FORM configs.
		assertEquals(2, configs.getWithMateDataByUseCase(tenant, code, model, "FORM").size());
		assertEquals(2, configs.getWithMateDataByUseCase(type.getId(), model, "FORM").size());

		// deleteConfig is keyed by the metadata id, not by a config id.
		configs.deleteConfig(second.getId());
		assertEquals(1, configs.getByUseCase(model, "FORM").size());
		// model is static and shared by every test in the run, so this cleanup is what lets the
		// final assertion see no FORM configs.
		service.dropExtendedProperty(tenant, model, "business_type_id");
		service.dropByBusinessTypeId(type.getId());
		assertTrue(configs.getConfigData(model, "FORM").isEmpty());
	}
}
