/*
 * Spring service that passes table-state saves and loads straight to the injected TableStateDao,
 * adding no logic of its own.
 */
package com.fenbenix.components.table.service.impl;

import com.fenbenix.components.table.dao.TableStateDao;
import com.fenbenix.components.table.entity.TableStateBean;
import com.fenbenix.components.table.service.TableStateService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TableStateServiceImpl implements TableStateService {
	@Autowired
	private TableStateDao dao;

	@Override
	public void saveOrUpdate(TableStateBean bean) {
		// The DAO matches on user, domain and table to choose between updating and inserting.
		dao.saveOrUpdate(bean);
	}

	@Override
	public List<TableStateBean> loadState(String sysUserId, String domainId) {
		return dao.loadState(sysUserId, domainId);
	}

}
