/*
 * Service contract for saving one table state and loading a user's states within a domain.
 */
package com.fenbenix.components.table.service;

import com.fenbenix.components.table.entity.TableStateBean;

import java.util.List;

public interface TableStateService {
	public void saveOrUpdate(TableStateBean bean);

	public List<TableStateBean> loadState(String sysUserId, String domainId);
}
