/*
 * Loads config.properties once when the class initializes, reading it as UTF-8, and serves typed
 * lookups from it.
 */
package com.fenbenix.commons.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads the settings of config.properties on the classpath; a system property of the same name wins.
 */
public final class PropertyGetter {
	private static final Properties PROPERTIES = new Properties();

	static {
		InputStream in = PropertyGetter.class.getClassLoader().getResourceAsStream("config.properties");
		// Without the file, all lookups fall back to system properties; a read failure makes class
		// initialization fail.
		if (in != null) {
			try (InputStreamReader reader = new InputStreamReader(in, "UTF-8")) {
				PROPERTIES.load(reader);
			} catch (IOException e) {
				throw new IllegalStateException("config.properties cannot be read", e);
			}
		}
	}

	private PropertyGetter() {
	}

	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String defaultValue) {
		String value = System.getProperty(key, PROPERTIES.getProperty(key));
		// Values are trimmed, so a setting of " 8 " reads as "8".
		return value == null ? defaultValue : value.trim();
	}

	public static int getInt(String key) {
		// A missing key gives parseInt(null), which throws NumberFormatException.
		return Integer.parseInt(getString(key));
	}

	public static long getLong(String key) {
		return Long.parseLong(getString(key));
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		// An empty value takes the default; any text other than true, in any letter case, gives
		// false.
		return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
	}
}
