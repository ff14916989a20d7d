/*
 * Persists table states on GenericDaoImpl, keyed by user id, domain id and table id together.
 */
package com.fenbenix.components.table.dao.impl;

import com.fenbenix.commons.dao.impl.GenericDaoImpl;
import com.fenbenix.components.table.dao.TableStateDao;
import com.fenbenix.components.table.entity.TableStateBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class TableStateDaoImpl extends GenericDaoImpl<TableStateBean> implements TableStateDao {

	@Override
	public void saveOrUpdate(TableStateBean bean) {
		String jpql = "from TableStateBean o where o.sysUserId=? and o.domainId=? and tableId=?";
		// A matching row only has its state replaced; other fields of the passed bean are not
		// copied.
		List<TableStateBean> list = this.find(jpql, new Object[] { bean.getSysUserId(), bean.getDomainId(), bean.getTableId() });
		if (list.size() > 0) {
			TableStateBean persist = list.get(0);
			persist.setState(bean.getState());
			this.merge(persist);
		} else {
			this.merge(bean);
		}
	}

	@Override
	public List<TableStateBean> loadState(String sysUserId, String domainId) {
		// Table id is not filtered, so the state of every table for that user and domain comes
		// back.
		String jpql = "from TableStateBean o where o.sysUserId=? and o.domainId=?";
		return this.find(jpql, new Object[] { sysUserId, domainId });
	}

}
