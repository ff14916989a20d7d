/*
 * Covers model metadata checks against the database. It tests model code uniqueness and whether a
 * primary table exists. It compares the status message for each extension table built by the
 * fixture. It also checks that the cached model list shows a newly persisted model only after the
 * cache is cleared.
 */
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
		assertEquals("MODEL_EXT", models.findByCode(model).getExtTableName());
		// A used code is invalid without an id but valid when the model's own id is excluded.
		assertFalse(models.checkModelCode(model, null).isValid());
		assertTrue(models.checkModelCode(model, id).isValid());
		assertTrue(models.checkModelCode(model + "x", null).isValid());
		assertTrue(models.checkModelPrimaryTableName("MODEL_PRI").isValid());
		assertFalse(models.checkModelPrimaryTableName("MODEL_NONE").isValid());
		// status 1, 0, 2, 3, 4
		String[][] cases = { { "MODEL_EXT", "扩展表可用" }, { "MODEL_NONE", "扩展表不存在" },
				{ "MODEL_EXT_T", "扩展表中不包含target_id列" }, { "MODEL_EXT_D", "扩展表中不包含domain列" },
				{ "MODEL_EXT_N", "扩展表中不包含target_id和domain列" } };
		for (String[] c : cases) {
			// Each table is checked against its expected message. The table name is passed as the
			// assertion message so a failure names the table.
			assertEquals(c[0], c[1], models.checkModelExtendedTableName(c[0]).getMessage());
		}
	}

	@Test
	public void cacheShowsANewModelOnlyAfterItIsCleaned() {
		// Filling the cache before persisting is what makes the new model absent until
		// cleanModelNameMateDataCache runs.
		models.getCachableModelNameMateData();
		ModelNameMateDataBean m = new ModelNameMateDataBean();
		m.setModelCode(model + "_new");
		m.setPrimaryTableName("MODEL_PRI");
		m.setExtTableName("MODEL_EXT");
		commonDao.persist(m);
		BeanPropertyValueEqualsPredicate isNew = new BeanPropertyValueEqualsPredicate("modelCode", m.getModelCode());
		assertFalse(CollectionUtils.exists(models.getCachableModelNameMateData(), isNew));
		models.cleanModelNameMateDataCache();
		assertTrue(CollectionUtils.exists(models.getCachableModelNameMateData(), isNew));
	}
}
