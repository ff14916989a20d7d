/*
 * Covers saving and querying across MODEL_PRI and MODEL_EXT for the fixture model: insert then
 * update, find by id or domain, findByCondition with positional or named parameters, paging and an
 * unknown name. Names begin with the run's domain, so conditions on name select only this test's
 * rows.
 */
package com.fenbenix.components.extendedproperty;

import static org.junit.Assert.*;

import com.fenbenix.commons.paginate.Pagination;
import com.fenbenix.components.extendedproperty.entity.impl.ExtendedPropertyMateDataBean;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ExtendedPropertyServiceTest extends ExtendedPropertyFixture {
	@Autowired
	private ExtendedPropertyService service;

	/**
	 * name is a fixed property stored in the primary table, while age and note are extended. A
	 * null id inserts and returns the new id; a given id updates that row.
	 */
	private String save(String id, String name, Integer age) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("name", name);
		values.put("age", age);
		values.put("note", "n");
		return service.saveExtendedProperties(domain, model, id, values);
	}

	@Test
	public void saveInsertsThenUpdatesAndFindsReadBothTables() {
		String id = save(null, "a" + domain, 1);
		assertEquals(id, save(id, "b" + domain, 2));
		// findById returns every extended property, nulls included, and leaves out fixed ones such
		// as name.
		assertEquals("{age=2, birth=null, note=n, score=null}", new TreeMap<String, Object>(service.findById(model, id)).toString());
		assertNull(service.findById(model, "none"));
		List<Map<String, Object>> rows = service.find(domain, model, false);
		Map<String, Object> row = null;
		for (Map<String, Object> r : rows) {
			// Keeps the row whose id matches, scanning all rows of the domain.
			row = id.equals(r.get("id")) ? r : row;
		}
		assertEquals("b" + domain, row.get("name"));
		// With true, only extended property keys are returned, without id or name.
		assertEquals("[age, birth, note, score]", new TreeSet<String>(service.find(domain, model, true).get(0).keySet()).toString());

		Map<String, Object> byDataId = new HashMap<String, Object>();
		byDataId.put("id", id);
		byDataId.put("age", 3);
		// With a null id, an "id" entry in the values updates that existing row and returns its id
		// rather than inserting.
		assertEquals(id, service.saveExtendedProperties(domain, model, null, byDataId));
		assertEquals(3, service.findById(model, id).get("age"));
	}

	@Test
	public void findByConditionWithArrayOrMapParametersAndPages() {
		String prefix = "p" + domain;
		String id1 = save(null, prefix + "1", 30), id2 = save(null, prefix + "2", 20), id3 = save(null, prefix + "3", 10);
		// Bare names mean fixed properties and ext. names mean extended ones. Ages 30, 20 and 10
		// with ext.age>15 keep two rows.
		List<Map<String, Object>> rows = service.findByCondition(domain, model, false, "name like ? and ext.age>?",
				prefix + "%", 15);
		assertEquals(2, rows.size());
		assertEquals("[{id=" + id3 + "}]",
				service.findByCondition(domain, model, Arrays.asList("id"), "name='" + prefix + "3'").toString());
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("a", 25);
		p.put("n", prefix + "3");
		// Named parameters: age>25 matches the first row and the name matches the third, and
		// ordering by name puts id1 before id3.
		rows = service.findByCondition(domain, model, false, "ext.age>:a or name=:n order by name", p);
		assertEquals(2, rows.size());
		assertEquals(id1, rows.get(0).get("id"));
		assertEquals(id3, rows.get(1).get("id"));
		assertEquals(2, service.findByCondition(domain, model, false, "name like ? group by name having ext.age>?", prefix + "%", 15).size());
		ExtendedPropertyMateDataBean visitNote = prop(model, "visitNote", "VARCHAR", TEXT, "");
		// visitNote maps onto the NOTE column, so ext.visitNote resolves through the metadata
		// rather than the column name. All three rows have note "n". The finally block removes the
		// property so later tests still count four extended properties.
		visitNote.setColumnName("NOTE");
		mateData.addExtendedPropertyMateData(visitNote);
		try {
			assertEquals(3, service.findByCondition(domain, model, false, "ext.visitNote is not null and name LIKE ?", prefix + "%").size());
		} finally {
			mateData.delete(model, "visitNote");
		}

		// Pagination state is set before the query and cleared in finally so no later query is
		// paged. One row comes back, the second by name with age 20, while the total still counts
		// all three matches.
		Pagination.start(1, 1);
		try {
			rows = service.findByCondition(domain, model, true, "name like ? order by name", prefix + "%");
			assertEquals(3, Pagination.getTotalRecords());
		} finally {
			Pagination.clear();
		}
		assertEquals(1, rows.size());
		assertEquals(20, rows.get(0).get("age"));

		try {
			// age is extended, so using it without the ext. prefix is rejected with an
			// IllegalArgumentException naming it.
			service.findByCondition(domain, model, false, "age>?", 1);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("unrecognized property name: age", e.getMessage());
		}
	}
}
