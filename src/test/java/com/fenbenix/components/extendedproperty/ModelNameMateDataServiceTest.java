package com.fenbenix.components.extendedproperty;

import static org.junit.Assert.*;

import com.fenbenix.components.extendedproperty.entity.impl.ModelNameMateDataBean;

import org.apache.commons.beanutils.BeanPropertyValueEqualsPredicate;
import org.apache.commons.collections.CollectionUtils;
import org.junit.Test;

public class ModelNameMateDataServiceTest extends ExtendedPropertyFixture {

	@Test
	public void checksModelCodeAndTablesAgainstTheDatabase() {
		String id = models.findByCode(model).getId();
		assertEquals("H8_EXT", models.findByCode(model).getExtTableName());
		assertFalse(models.checkModelCode(model, null).isValid());
		assertTrue(models.checkModelCode(model, id).isValid());
		assertTrue(models.checkModelCode(model + "x", null).isValid());
		assertTrue(models.checkModelPrimaryTableName("H8_PRI").isValid());
		assertFalse(models.checkModelPrimaryTableName("H8_NONE").isValid());
		// status 1, 0, 2, 3, 4
		String[][] cases = { { "H8_EXT", "扩展表可用" }, { "H8_NONE", "扩展表不存在" },
				{ "H8_EXT_T", "扩展表中不包含target_id列" }, { "H8_EXT_D", "扩展表中不包含domain列" },
				{ "H8_EXT_N", "扩展表中不包含target_id和domain列" } };
		for (String[] c : cases) {
			assertEquals(c[0], c[1], models.checkModelExtendedTableName(c[0]).getMessage());
		}
	}

	@Test
	public void cacheShowsANewModelOnlyAfterItIsCleaned() {
		models.getCachableModelNameMateData();
		ModelNameMateDataBean m = new ModelNameMateDataBean();
		m.setModelCode(model + "_new");
		m.setPrimaryTableName("H8_PRI");
		m.setExtTableName("H8_EXT");
		commonDao.persist(m);
		BeanPropertyValueEqualsPredicate isNew = new BeanPropertyValueEqualsPredicate("modelCode", m.getModelCode());
		assertFalse(CollectionUtils.exists(models.getCachableModelNameMateData(), isNew));
		models.cleanModelNameMateDataCache();
		assertTrue(CollectionUtils.exists(models.getCachableModelNameMateData(), isNew));
	}
}
