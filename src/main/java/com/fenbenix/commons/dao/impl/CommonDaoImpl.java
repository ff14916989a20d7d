/*
 * Implements the any-entity DAO on one injected EntityManager. Its merge and remove logic sits in
 * static helpers that GenericDaoImpl also calls, and positional binding comes from
 * GenericDaoImpl.bind. Queries on an entity class build their text from the class's simple name.
 */
package com.fenbenix.commons.dao.impl;

import com.fenbenix.commons.dao.CommonDao;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/** Each call runs in the caller's transaction, or in its own when the caller has none. */
@Transactional
@Repository("commonDao")
public class CommonDaoImpl implements CommonDao {

	@PersistenceContext
	private EntityManager em;

	static <T> T merge(EntityManager em, T entity) {
		// An entity without an id is persisted and returned as the same instance. One with an id
		// goes to em.merge, and callers must keep using the managed copy that call returns.
		if (em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity) == null) {
			em.persist(entity);
			return entity;
		}
		return em.merge(entity);
	}

	static void remove(EntityManager em, Object entity) {
		// A detached entity is merged first because em.remove accepts only managed instances.
		em.remove(em.contains(entity) ? entity : em.merge(entity));
	}

	@Override
	public <T> T findById(Class<T> clazz, Serializable id) {
		return id == null ? null : em.find(clazz, id);
	}

	@Override
	public <T> List<T> findByIds(Class<T> clazz, String[] ids) {
		return em.createQuery("from " + clazz.getSimpleName() + " o where o.id in (:ids)", clazz)
				.setParameter("ids", Arrays.asList(ids)).getResultList();
	}

	@Override
	public <T> List<T> findAll(Class<T> clazz) {
		return em.createQuery("from " + clazz.getSimpleName(), clazz).getResultList();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> List<T> find(String jpql, Object... params) {
		return GenericDaoImpl.bind(em.createQuery(jpql), params).getResultList();
	}

	@Override
	public <T> T merge(T entity) {
		return merge(em, entity);
	}

	@Override
	public void persist(Object entity) {
		em.persist(entity);
	}

	@Override
	public void remove(Object entity) {
		remove(em, entity);
	}
}
