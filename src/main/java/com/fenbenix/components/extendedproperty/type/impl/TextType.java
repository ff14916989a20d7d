/*
 * Plain text property type for VARCHAR columns, shown as either a TEXT input or a TEXTAREA. The
 * edit HTML depends on the renderHtmlElement, nullable and maxLength configuration entries.
 * Viewing returns the values HTML-escaped.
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
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class TextType implements ExtendedPropertyType {

	@Override
	public String getName() {
		return "文本";
	}

	@Override
	public List<SQLType> supportedDatabaseType() {
		return Arrays.asList(SQLType.VARCHAR);
	}

	@Override
	public List<HTMLElement> supportedHTMLElements() {
		return Arrays.asList(HTMLElement.TEXT, HTMLElement.TEXTAREA);
	}

	@Override
	public List<ConfigurationItem> getConfigurations() {
		return new ArrayList<ConfigurationItem>();
	}

	@Override
	public String getEditRenderHTML(Map<String, String> configurations, String name,
			String[] value) {

		// renderType fills this key from the enum's toString. Only "TEXT" or "TEXTAREA" produce
		// markup; any other value returns an empty string.
		String targetHtmlElement = configurations.get("renderHtmlElement");
		StringBuilder sb = new StringBuilder();

		String nullable = configurations.get("nullable");

		if ("TEXT".equals(targetHtmlElement)) {

			// The maxlength attribute is added only when maxLength is not blank. For example, "50"
			// gives maxlength = "50".
			sb.append("<input type=\"text\" placeholder=\"\" name=\"")
					.append(name).append("\"").append(" id=\"").append(name).append("\" value=\"")
					.append(ArrayUtils.isEmpty(value) ? "" : StringEscapeUtils.escapeHtml(value[0])).append("\"")
					.append("class=\"input-xxlarge\" ")
					.append(TypeUtils.isBooleanTrue(nullable) ? " " : "required ")
					.append(

							StringUtils.isNotBlank(configurations.get("maxLength"))
									? "maxlength = \"" + configurations.get("maxLength") + "\" "
									: " ")

					.append(" >");
		}

		if ("TEXTAREA".equals(targetHtmlElement)) {

			// The textarea body holds the escaped first value, and it stays empty when there are
			// no values.
			sb.append(
					"<textarea rows=\"3\" name=\"" + name + "\" "

							+ (TypeUtils.isBooleanTrue(nullable) ? " " : "required ") + (

					StringUtils.isNotBlank(configurations.get("maxLength"))
							? "maxlength = \"" + configurations.get("maxLength") + "\" "
							: " ")

							+ "id=\"" + name
							+ "\" class=\"form-control autoTextArea\" placeholder=\"\">"
							+ (ArrayUtils.isEmpty(value) ? "" : StringEscapeUtils.escapeHtml(value[0])) + "</textarea>");
		}

		return sb.toString();
	}

	@Override
	public String[] getViewRenderHTML(Map<String, String> configurations, String[] value) {
		// Returns each stored value escaped, no matter which element was used for editing.
		return TypeUtils.escapeHtml(value);
	}

}
