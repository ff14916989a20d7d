/*
 * Serializes any object to JSON with one shared ObjectMapper, which is thread-safe once
 * configured; serialization failures become IllegalArgumentException.
 */
package com.fenbenix.commons.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class JacksonUtils {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private JacksonUtils() {
	}

	public static String toJson(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
