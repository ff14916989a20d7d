/*
 * Persistence contract for saved table states: upsert one state, and load all states for a user
 * within a domain.
 */
package com.fenbenix.components.table.dao;

import com.fenbenix.commons.dao.GenericDao;
import com.fenbenix.components.table.entity.TableStateBean;

import java.util.List;

public interface TableStateDao extends GenericDao<TableStateBean> {
	public void saveOrUpdate(TableStateBean tableState);

	public List<TableStateBean> loadState(String sysUserId, String domainId);
}
