package com.fenbenix.components.extendedproperty.type;

import java.util.List;
import java.util.Map;

/**
 * 扩展属性的展现类型。实现类为 Spring bean，元数据以实现类全名引用它。
 */
public interface ExtendedPropertyType {

	/**
	 * 显示名称
	 */
	String getName();

	/**
	 * 适用的数据库类型
	 */
	List<SQLType> supportedDatabaseType();

	/**
	 * 可用的页面控件
	 */
	List<HTMLElement> supportedHTMLElements();

	/**
	 * 类型自身的配置项
	 */
	List<ConfigurationItem> getConfigurations();

	/**
	 * 编辑用的 HTML
	 * @param configurations 类型配置，另含 maxLength、nullable、renderHtmlElement
	 * @param name 控件名称
	 * @param value 当前值，可为空
	 */
	String getEditRenderHTML(Map<String, String> configurations, String name, String[] value);

	/**
	 * 查看用的 HTML，每个值一段
	 */
	String[] getViewRenderHTML(Map<String, String> configurations, String[] value);
}
