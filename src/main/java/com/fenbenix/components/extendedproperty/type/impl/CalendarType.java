/*
 * Calendar property type for DATE or VARCHAR columns shown with the CALENDAR element; it has no
 * configuration items. Editing renders a read-only date-picker text input that uses the yyyy-mm-dd
 * format. Viewing returns the stored values HTML-escaped.
 */
package com.fenbenix.components.extendedproperty.type.impl;

import com.fenbenix.components.extendedproperty.type.ConfigurationItem;
import com.fenbenix.components.extendedproperty.type.ExtendedPropertyType;
import com.fenbenix.components.extendedproperty.type.HTMLElement;
import com.fenbenix.components.extendedproperty.type.SQLType;
import com.fenbenix.components.extendedproperty.type.TypeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.stereotype.Component;

@Component
public class CalendarType implements ExtendedPropertyType {

	@Override
	public String getName() {
		return "日历";
	}

	@Override
	public List<SQLType> supportedDatabaseType() {
		return Arrays.asList(SQLType.DATE, SQLType.VARCHAR);
	}

	@Override
	public List<HTMLElement> supportedHTMLElements() {
		return Arrays.asList(HTMLElement.CALENDAR);
	}

	@Override
	public List<ConfigurationItem> getConfigurations() {
		return new ArrayList<ConfigurationItem>();
	}

	@Override
	public String getEditRenderHTML(Map<String, String> configurations, String name,
			String[] value) {

		// Only the first value is used, and it is HTML-escaped. A null or empty array gives an
		// empty value. The name fills both id and name. The input is marked required unless the
		// "nullable" configuration counts as true for TypeUtils.isBooleanTrue.
		return new StringBuilder()
				.append("<input type=\"text\" class=\"Gdatepicker selectable input-xxlarge time-quantum pull-left\" id=\"")
				.append(name).append("\" readonly=\"readonly\" name=\"").append(name).append("\"")
				.append("value=\"").append(ArrayUtils.isEmpty(value) ? "" : StringEscapeUtils.escapeHtml(value[0]))
				.append("\" ")
				.append(TypeUtils.isBooleanTrue(configurations.get("nullable")) ? " " : "required ")
				.append("placeholder=\"\" data-date-format=\"yyyy-mm-dd\" aria-invalid=\"false\">")
				.toString();
	}

	@Override
	public String[] getViewRenderHTML(Map<String, String> configurations, String[] value) {
		// Each stored value is returned escaped, with no date formatting.
		return TypeUtils.escapeHtml(value);
	}

}
