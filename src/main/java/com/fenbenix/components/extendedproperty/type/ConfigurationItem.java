/*
 * Describes one input of a type's settings form. Selectable values keep the order in which they
 * were added, and a new item is nullable.
 */
package com.fenbenix.components.extendedproperty.type;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 展现类型的一个配置项：名称、标签、录入控件、是否可空，以及下拉、单选、多选控件的可选值
 */
public class ConfigurationItem {

	private String name;

	private String lable;

	private HTMLElement htmlElement;

	/**
	 * Defaults to true, so an item is optional unless it is set otherwise.
	 */
	private boolean nullable = true;

	/** 值 -> 显示内容 */
	private Map<String, String> selectableValues = new LinkedHashMap<String, String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLable() {
		return lable;
	}

	public void setLable(String lable) {
		this.lable = lable;
	}

	public HTMLElement getHtmlElement() {
		return htmlElement;
	}

	public void setHtmlElement(HTMLElement htmlElement) {
		this.htmlElement = htmlElement;
	}

	public boolean getNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	/**
	 * Returns the live map and there is no setter, so callers add choices through this map in
	 * place; the order they add them is the display order.
	 */
	public Map<String, String> getSelectableValues() {
		return selectableValues;
	}
}
