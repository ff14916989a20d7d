/*
 * Checks that saving a table state for the same user, domain and table replaces the earlier state.
 * It also checks that loading by user and domain returns one state per table.
 */
package com.fenbenix.components.table;

import static org.junit.Assert.assertEquals;

import com.fenbenix.components.table.entity.TableStateBean;
import com.fenbenix.components.table.service.TableStateService;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class TableStateServiceTest {
	@Autowired
	private TableStateService tableStateService;

	/**
	 * Every bean gets the domain "domain", which matches the domain passed to loadState below.
	 */
	private TableStateBean state(String user, String table, String value) {
		TableStateBean bean = new TableStateBean();
		bean.setSysUserId(user);
		bean.setDomainId("domain");
		bean.setTableId(table);
		bean.setState(value);
		return bean;
	}

	@Test
	public void saveReplacesTheStateOfOneTableAndLoadReturnsAllOfTheUser() {
		// A random user id keeps states from other runs out of the loaded list.
		String user = UUID.randomUUID().toString();
		tableStateService.saveOrUpdate(state(user, "orders", "{\"pageSize\":10}"));
		// Same user and table as the line above, so this should replace pageSize 10 with 20.
		tableStateService.saveOrUpdate(state(user, "orders", "{\"pageSize\":20}"));
		tableStateService.saveOrUpdate(state(user, "users", "{}"));

		List<TableStateBean> states = tableStateService.loadState(user, "domain");
		// Three saves over two tables give two states; three would mean the second save inserted a
		// row.
		assertEquals(2, states.size());
		for (TableStateBean saved : states) {
			// "orders" must hold the later value, and the only other table, "users", holds "{}".
			assertEquals("orders".equals(saved.getTableId()) ? "{\"pageSize\":20}" : "{}", saved.getState());
		}
	}
}
