package com.fenbenix.components.extendedproperty.type;

/**
 * 展现属性的页面控件
 */
public enum HTMLElement {

	/** 单行文本框 */
	TEXT,

	/** 多行文本框 */
	TEXTAREA,

	/** 下拉框 */
	SELECT,

	/** 多选框，名称小写即 input 的 type */
	CHECKBOX,

	/** 单选框，名称小写即 input 的 type */
	RADIO,

	/** 日历 */
	CALENDAR,

	/** 扩展控件，如人员选择器 */
	EXTENDED_CONTROL
}
