package com.fenbenix.commons.dao;

import java.io.Serializable;
import java.util.List;

/**
 * DAO for any entity type. JPQL takes JDBC-style ? placeholders, bound from 1.
 */
public interface CommonDao {
	<T> T findById(Class<T> clazz, Serializable id);

	<T> List<T> findByIds(Class<T> clazz, String[] ids);

	<T> List<T> findAll(Class<T> clazz);

	<T> List<T> find(String jpql, Object... params);

	/** A new entity (no id) is persisted and keeps its generated id; any other is merged. */
	<T> T merge(T entity);

	void persist(Object entity);

	void remove(Object entity);
}
