package com.fenbenix.commons.dao;

import java.io.Serializable;
import java.util.List;

/**
 * DAO of one entity type. JPQL takes JDBC-style ? placeholders, bound from 1.
 */
public interface GenericDao<T> {
	List<T> find(String jpql, Object... params);

	T merge(T entity);

	void remove(Object entity);

	int update(String jpql, Object... params);

	<E extends T> E findById(Class<E> clazz, Serializable id);
}
