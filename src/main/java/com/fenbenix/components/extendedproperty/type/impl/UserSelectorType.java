/*
 * User selector property type for VARCHAR columns that uses the EXTENDED_CONTROL element and has
 * no configuration items. Edit rendering loads the classpath template userSelectorTemplate.txt
 * once into a static field, then fills its ${fieldName} and ${selectedId} variables through
 * StrSubstitutor. Viewing returns the values HTML-escaped.
 */
package com.fenbenix.components.extendedproperty.type.impl;

import com.fenbenix.components.extendedproperty.type.ConfigurationItem;
import com.fenbenix.components.extendedproperty.type.ExtendedPropertyType;
import com.fenbenix.components.extendedproperty.type.HTMLElement;
import com.fenbenix.components.extendedproperty.type.SQLType;
import com.fenbenix.components.extendedproperty.type.TypeUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Component
public class UserSelectorType implements ExtendedPropertyType {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public String getName() {
		return "人员选择器";
	}

	@Override
	public List<SQLType> supportedDatabaseType() {
		return Arrays.asList(SQLType.VARCHAR);
	}

	@Override
	public List<HTMLElement> supportedHTMLElements() {
		return Arrays.asList(HTMLElement.EXTENDED_CONTROL);
	}

	@Override
	public List<ConfigurationItem> getConfigurations() {
		return new ArrayList<ConfigurationItem>();
	}

	@Override
	public String getEditRenderHTML(Map<String, String> configurations, String name, String[] value) {

		initTheTemplateString();
		Map<String, String> parameter = new HashMap<String, String>();
		// Concatenating with an empty string turns a null name into the text "null".
		parameter.put("fieldName", name + "");
		// Several selected ids are joined with commas and then escaped. For example, {"a","b"}
		// gives "a,b".
		parameter.put("selectedId", ArrayUtils.isEmpty(value) ? "" : StringEscapeUtils.escapeHtml(StringUtils.join(value, ",")));

		// StrSubstitutor replaces ${fieldName} and ${selectedId} in the template text; any other
		// variable is left unchanged.
		return new StrSubstitutor(parameter).replace(new String(TEMPLATE_STRING));
	}

	/**
	 * Shared by all instances. A blank value means the template has not been read yet.
	 */
	private static String TEMPLATE_STRING = "";

	private void initTheTemplateString() {
		Resource templateResource = new ClassPathResource("userSelectorTemplate.txt");

		try {
			// The file is read again whenever the field is blank, so a blank template file is
			// re-read on every call. Concurrent first calls may each read it.
			if (StringUtils.isBlank(TEMPLATE_STRING)) {
				try (Reader reader = new InputStreamReader(templateResource.getInputStream(), "UTF-8")) {
					TEMPLATE_STRING = IOUtils.toString(reader);
				}
			}
		} catch (Exception e) {
			logger.error("reading the user selecor template file error: \n", e);
			// A read failure is logged and rethrown unchecked, so the edit rendering fails instead
			// of returning partial markup.
			throw new RuntimeException(e);
		}

	}

	@Override
	public String[] getViewRenderHTML(Map<String, String> configurations, String[] value) {
		// Returns the selected ids escaped, not resolved into user names.
		return TypeUtils.escapeHtml(value);
	}

}
