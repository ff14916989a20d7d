/*
 * Base for selection types. Subclasses supply the value-to-label map, and this class renders it as
 * edit HTML or as view text. Stored values are normalized by splitting on commas, trimming, and
 * dropping blanks and duplicates, so "a, b" and {"a","b"} select the same entries. The control
 * name, keys and labels are HTML-escaped before output.
 */
package com.fenbenix.components.extendedproperty.type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 从一组可选值（值 -> 显示内容）中选择的展现类型，以下拉框、单选框或多选框录入。
 * 子类给出可选值；多个选中值可逐个给出，也可用逗号连在一个值里。
 */
public abstract class MapSupportedType implements ExtendedPropertyType {

	/**
	 * 可选值：键为保存的值，值为显示内容
	 */
	public abstract Map<String, Object> getSelectableDatasource(Map<String, String> configurations);

	@Override
	public List<SQLType> supportedDatabaseType() {
		return Arrays.asList(SQLType.VARCHAR, SQLType.INTEGER);
	}

	@Override
	public List<HTMLElement> supportedHTMLElements() {
		return Arrays.asList(HTMLElement.SELECT, HTMLElement.RADIO, HTMLElement.CHECKBOX);
	}

	/**
	 * 控件取配置 renderHtmlElement（SELECT、RADIO、CHECKBOX），未配置时为下拉框
	 */
	@Override
	public String getEditRenderHTML(Map<String, String> configurations, String name, String[] value) {
		Map<String, Object> selectables = getSelectables(configurations);
		Set<String> selected = splitValues(value);
		boolean nullable = TypeUtils.isBooleanTrue(configurations.get("nullable"));
		// A missing or empty renderHtmlElement falls back to SELECT. Any value other than RADIO or
		// CHECKBOX also takes the select branch below.
		String element = StringUtils.defaultIfEmpty(configurations.get("renderHtmlElement"), HTMLElement.SELECT.toString());
		String escapedName = StringEscapeUtils.escapeHtml(name);

		StringBuilder sb = new StringBuilder();
		if (HTMLElement.RADIO.toString().equals(element) || HTMLElement.CHECKBOX.toString().equals(element)) {
			// The lower-cased element name is the input type, for example CHECKBOX becomes
			// checkbox.
			String inputType = element.toLowerCase();
			boolean first = true;
			for (Map.Entry<String, Object> selectable : selectables.entrySet()) {
				sb.append("<label class=\"").append(inputType).append(" inline\"><input type=\"").append(inputType)
						.append("\" name=\"").append(escapedName).append("\"");
				// Only the first input gets the id, so the id appears once in the page even though
				// the name repeats.
				if (first) {
					sb.append(" id=\"").append(escapedName).append("\"");
				}
				sb.append(" value=\"").append(StringEscapeUtils.escapeHtml(selectable.getKey())).append("\"");
				if (selected.contains(selectable.getKey())) {
					sb.append(" checked=\"checked\"");
				}
				// Only radio buttons get required when the field is not nullable; a required
				// checkbox would force that one box to be checked.
				if (!nullable && HTMLElement.RADIO.toString().equals(element)) {
					sb.append(" required");
				}
				sb.append(">&nbsp;").append(StringEscapeUtils.escapeHtml(display(selectable.getValue())))
						.append("</label>\n");
				first = false;
			}
		} else {
			sb.append("<select name=\"").append(escapedName).append("\" id=\"").append(escapedName)
					.append("\" class=\"input-xxlarge\"").append(nullable ? "" : " required").append(">\n");
			// The blank option is added when the field may be empty, or when nothing is selected,
			// so the browser does not preselect the first real choice. If the select is required,
			// choosing the blank option fails validation.
			if (nullable || selected.isEmpty()) {
				sb.append("<option value=\"\"></option>\n");
			}
			for (Map.Entry<String, Object> selectable : selectables.entrySet()) {
				sb.append("<option value=\"").append(StringEscapeUtils.escapeHtml(selectable.getKey())).append("\"");
				if (selected.contains(selectable.getKey())) {
					sb.append(" selected=\"selected\"");
				}
				sb.append(">").append(StringEscapeUtils.escapeHtml(display(selectable.getValue()))).append("</option>\n");
			}
			sb.append("</select>");
		}
		return sb.toString();
	}

	/**
	 * 每个选中值给出其显示内容；不在可选值中的值原样显示
	 */
	@Override
	public String[] getViewRenderHTML(Map<String, String> configurations, String[] value) {
		Map<String, Object> selectables = getSelectables(configurations);
		List<String> result = new ArrayList<String>();
		for (String key : splitValues(value)) {
			// A key with no entry is shown as itself; for example, a stored "x" that is not in the
			// datasource displays x.
			String text = selectables.containsKey(key) ? display(selectables.get(key)) : key;
			result.add(StringEscapeUtils.escapeHtml(text));
		}
		return result.toArray(new String[result.size()]);
	}

	private Map<String, Object> getSelectables(Map<String, String> configurations) {
		Map<String, Object> selectables = getSelectableDatasource(configurations);
		// A null datasource gives an empty select or no inputs, instead of failing.
		if (selectables == null) {
			return Collections.emptyMap();
		}
		return selectables;
	}

	private static Set<String> splitValues(String[] value) {
		Set<String> result = new LinkedHashSet<String>();
		// Null or empty input gives an empty set.
		if (ArrayUtils.isEmpty(value)) {
			return result;
		}
		for (String v : value) {
			if (v == null) {
				continue;
			}
			// Each element may hold several comma-joined values. For example, {"a,b", " b "} gives
			// [a, b]: parts are trimmed, and the set drops the repeat while keeping the order
			// first seen.
			for (String part : v.split(",")) {
				if (StringUtils.isNotBlank(part)) {
					result.add(part.trim());
				}
			}
		}
		return result;
	}

	/**
	 * A null label prints as empty text, not as "null".
	 */
	private static String display(Object value) {
		return value == null ? "" : value.toString();
	}
}
