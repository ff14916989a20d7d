package com.fenbenix.components.taglibs.htmltag.datasource;

import java.util.Map;

/**
 * 页面控件（下拉框、单选、多选）的可选项数据源
 */
public interface HtmlTagDataSource {

	/**
	 * 按键取可选项：值为提交的值，显示内容为 Map 的值；没有数据时返回空 Map
	 */
	Map<String, ?> getDataSourceMap(String key);
}
