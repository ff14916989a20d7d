/*
 * Reads bean properties by name through PropertyUtils to build an ordered map.
 */
package com.fenbenix.commons.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 集合工具
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	/**
	 * 由集合中每个对象的两个属性组成 Map，例如 extractMap(list, "propertyName", "columnName")。
	 * 按集合顺序，键重复时保留最后一个值；集合为 null 时返回空 Map。
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> extractMap(Collection<?> collection, String keyProperty, String valueProperty) {
		Map<K, V> result = new LinkedHashMap<K, V>();
		if (collection == null) {
			return result;
		}
		for (Object bean : collection) {
			// Null elements are skipped.
			if (bean == null) {
				continue;
			}
			try {
				K key = (K) PropertyUtils.getProperty(bean, keyProperty);
				V value = (V) PropertyUtils.getProperty(bean, valueProperty);
				// A repeated key keeps its first position in the LinkedHashMap but takes the last
				// value: keys 1, 2, 1 with values a, b, c give {1=c, 2=b}.
				result.put(key, value);
			} catch (Exception e) {
				// Any read failure, including a missing property, ends the whole call.
				throw new IllegalArgumentException("can not read the property " + keyProperty + " or "
						+ valueProperty + " of " + bean.getClass().getName(), e);
			}
		}
		return result;
	}
}
