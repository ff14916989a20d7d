/*
 * Bundles what is needed to render one property: the ExtendedPropertyType class, edit or view
 * mode, the control name and current values, and the type settings. maxLength, nullable and the
 * control kind are held as separate fields and are merged into configurations before rendering, so
 * the type reads them as ordinary map keys. toString prints every field, and prints the value
 * array element by element.
 */
package com.fenbenix.components.extendedproperty.model;

import com.fenbenix.components.extendedproperty.type.HTMLElement;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 渲染一个展现类型所需的参数：类型实现类、场景、控件名与值、类型配置，以及长度、可否为空、控件种类
 */
public class TypeConfiguration {

	/** ExtendedPropertyType 实现类的全名 */
	private String typeImplementionClass;

	private TypeUsecase usecase;

	private String htmlElementName;

	/**
	 * An array because one control can carry several values, such as several checked boxes.
	 */
	private String[] htmlElementValue;

	/** 类型的配置项，渲染前会并入 maxLength、nullable、renderHtmlElement */
	private Map<String, String> configurations = new HashMap<String, String>();

	/**
	 * Kept as text, the same form it takes once merged into the string-valued configurations map.
	 */
	private String maxLength;

	private String nullable;

	private HTMLElement renderHtmlElement;

	public String getTypeImplementionClass() {
		return typeImplementionClass;
	}

	public void setTypeImplementionClass(String typeImplementionClass) {
		this.typeImplementionClass = typeImplementionClass;
	}

	public TypeUsecase getUsecase() {
		return usecase;
	}

	public void setUsecase(TypeUsecase usecase) {
		this.usecase = usecase;
	}

	public String getHtmlElementName() {
		return htmlElementName;
	}

	public void setHtmlElementName(String htmlElementName) {
		this.htmlElementName = htmlElementName;
	}

	public String[] getHtmlElementValue() {
		return htmlElementValue;
	}

	public void setHtmlElementValue(String[] htmlElementValue) {
		this.htmlElementValue = htmlElementValue;
	}

	public Map<String, String> getConfigurations() {
		return configurations;
	}

	public void setConfigurations(Map<String, String> configurations) {
		// A null map becomes an empty map, and any other map is copied. Later merges of maxLength
		// and the other entries therefore go into this object's own non-null map, not the
		// caller's.
		this.configurations = configurations == null ? new HashMap<String, String>()
				: new HashMap<String, String>(configurations);
	}

	public String getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(String maxLength) {
		this.maxLength = maxLength;
	}

	public String getNullable() {
		return nullable;
	}

	public void setNullable(String nullable) {
		this.nullable = nullable;
	}

	public HTMLElement getRenderHtmlElement() {
		return renderHtmlElement;
	}

	public void setRenderHtmlElement(HTMLElement renderHtmlElement) {
		this.renderHtmlElement = renderHtmlElement;
	}

	@Override
	public String toString() {
		return "TypeConfiguration [typeImplementionClass=" + typeImplementionClass + ", usecase=" + usecase
				+ ", htmlElementName=" + htmlElementName + ", htmlElementValue=" + Arrays.toString(htmlElementValue)
				+ ", configurations=" + configurations + ", maxLength=" + maxLength + ", nullable=" + nullable
				+ ", renderHtmlElement=" + renderHtmlElement + "]";
	}
}
