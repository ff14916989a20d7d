/*
 * Base for one-entity DAOs: subclasses fix T and use the injected EntityManager directly, while
 * merge and remove go through the same helpers as CommonDaoImpl.
 */
package com.fenbenix.commons.dao.impl;

import com.fenbenix.commons.dao.GenericDao;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.transaction.annotation.Transactional;

/** Each call runs in the caller's transaction, or in its own when the caller has none. */
@Transactional
public abstract class GenericDaoImpl<T> implements GenericDao<T> {

	@PersistenceContext
	protected EntityManager em;

	/**
	 * params[i] is bound to position i + 1, so ("a", 3) fills the first and second ?; a null array
	 * binds nothing.
	 */
	static Query bind(Query query, Object... params) {
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				query.setParameter(i + 1, params[i]);
			}
		}
		return query;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<T> find(String jpql, Object... params) {
		return bind(em.createQuery(jpql), params).getResultList();
	}

	@Override
	public T merge(T entity) {
		return CommonDaoImpl.merge(em, entity);
	}

	@Override
	public void remove(Object entity) {
		CommonDaoImpl.remove(em, entity);
	}

	@Override
	public int update(String jpql, Object... params) {
		return bind(em.createQuery(jpql), params).executeUpdate();
	}

	@Override
	public <E extends T> E findById(Class<E> clazz, Serializable id) {
		// Unlike CommonDaoImpl.findById there is no null check here, so a null id goes straight to
		// em.find.
		return em.find(clazz, id);
	}
}
