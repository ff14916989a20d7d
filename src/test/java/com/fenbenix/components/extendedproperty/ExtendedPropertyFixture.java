/*
 * Shared base for the extended-property tests. Before the first test of a run it creates the
 * MODEL_PRI and MODEL_EXT tables and three extension tables, each lacking TARGET_ID, C_DOMAIN or
 * both. It then registers a model with a fresh code, two fixed properties and four extended ones,
 * and clears the model cache. Every later test reuses the static model. Subclasses add and remove
 * properties on it and are responsible for undoing what they add.
 */
package com.fenbenix.components.extendedproperty;

import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.components.extendedproperty.entity.impl.ExtendedPropertyMateDataBean;
import com.fenbenix.components.extendedproperty.entity.impl.ModelNameMateDataBean;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyMateDataService;
import com.fenbenix.components.extendedproperty.service.ModelNameMateDataService;
import com.fenbenix.components.extendedproperty.type.impl.CalendarType;
import com.fenbenix.components.extendedproperty.type.impl.TextType;

import java.util.UUID;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/** A caller's model: tables MODEL_PRI/MODEL_EXT and the metadata of a new model code per run. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class ExtendedPropertyFixture {
	/**
	 * Class name used as the property type of text properties.
	 */
	static final String TEXT = TextType.class.getName();
	/**
	 * model stays null until createModel first completes. domain is random per run and is the
	 * domain every data save and find in these tests uses.
	 */
	static String model, domain = UUID.randomUUID().toString();
	@Autowired
	protected CommonDao commonDao;
	@Autowired
	protected ModelNameMateDataService models;
	@Autowired
	protected ExtendedPropertyMateDataService mateData;
	@Autowired
	private DataSource dataSource;

	@Before
	public void createModel() {
		// JUnit builds a new instance for each test, so the static field is what limits setup to
		// once per run.
		if (model != null) {
			return;
		}
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		String v = " varchar(64)";
		// "if not exists" lets repeated runs against the same database reuse the tables, which is
		// why the model code, not the tables, is made unique.
		jdbc.execute("create table if not exists MODEL_PRI (ID" + v + " primary key, NAME" + v
				+ ", CREATE_TIME datetime, MODIFY_TIME datetime)");
		jdbc.execute("create table if not exists MODEL_EXT (ID" + v + " primary key, TARGET_ID" + v + ", C_DOMAIN" + v
				+ ", BUSINESS_TYPE_ID" + v + ", AGE int, SCORE double, BIRTH date, NOTE" + v + ", SPARE" + v + ")");
		// ModelNameMateDataServiceTest checks the status message for each of these three tables.
		jdbc.execute("create table if not exists MODEL_EXT_T (ID" + v + ", C_DOMAIN" + v + ")");
		jdbc.execute("create table if not exists MODEL_EXT_D (ID" + v + ", TARGET_ID" + v + ")");
		jdbc.execute("create table if not exists MODEL_EXT_N (ID" + v + ")");
		// nanoTime gives each run a model code whose metadata no earlier run has touched.
		String code = "M" + System.nanoTime();
		ModelNameMateDataBean m = new ModelNameMateDataBean();
		m.setModelCode(code);
		m.setPrimaryTableName("MODEL_PRI");
		m.setExtTableName("MODEL_EXT");
		commonDao.persist(m);
		// The two properties persisted directly are the fixed ones that findFixedProperties counts
		// as 2. The four passed to addExtendedPropertyMateData are the extended ones.
		commonDao.persist(prop(code, "id", "VARCHAR", null, null));
		commonDao.persist(prop(code, "name", "VARCHAR", TEXT, "renderHtmlElement:TEXT"));
		mateData.addExtendedPropertyMateData(prop(code, "age", "INTEGER", null, null));
		mateData.addExtendedPropertyMateData(prop(code, "score", "DOUBLE", null, null));
		mateData.addExtendedPropertyMateData(prop(code, "birth", "DATE", CalendarType.class.getName(), ""));
		mateData.addExtendedPropertyMateData(prop(code, "note", "VARCHAR", TEXT, "renderHtmlElement:TEXTAREA"));
		// Without this the cached model list would not contain the model just persisted.
		models.cleanModelNameMateDataCache();
		model = code;
	}

	/**
	 * The column is the upper-cased name and the comment is name plus " comment", e.g. "spare
	 * comment". The maximum length is 20 and nullable is false; the rendering tests check these as
	 * maxlength 20 and required.
	 */
	static ExtendedPropertyMateDataBean prop(String model, String name, String dbType, String type, String config) {
		ExtendedPropertyMateDataBean p = new ExtendedPropertyMateDataBean();
		p.setModelCode(model);
		p.setPropertyName(name);
		p.setColumnName(name.toUpperCase());
		p.setCommentText(name + " comment");
		p.setDataBaseType(dbType);
		p.setPropertyType(type);
		p.setPropertyTypeConfigration(config);
		p.setMaxLength(20);
		p.setNullable(false);
		return p;
	}
}
