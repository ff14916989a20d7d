/*
 * Abstraction of a stored custom expression function. It holds the name used in expressions, the
 * user-written script and its preprocessed executable form, the app type and business code it is
 * filed under, and its creation time.
 */
package com.fenbenix.components.expression.entity;

import java.util.Date;

/**
 * 表达式自定义函数（JavaScript脚本）
 *
 */
public interface JsScript {

	String getId();

	void setId(String id);

	/**
	 * 自定义函数名称（表达式中使用的名称）
	 */
	String getName();

	void setName(String name);

	/**
	 * 脚本中的函数名（含参数），如 add(a,b)；早期的脚本可能为空
	 */
	String getFuncName();

	void setFuncName(String funcName);

	/**
	 * 用户输入的脚本
	 */
	String getScript();

	void setScript(String script);

	/**
	 * 预处理后可执行的脚本
	 */
	String getParsedScript();

	void setParsedScript(String parsedScript);

	/**
	 * 应用类型，见ExpressAppType
	 */
	String getAppType();

	void setAppType(String appType);

	/**
	 * 业务编码
	 */
	String getBussinessCode();

	void setBussinessCode(String bussinessCode);

	/**
	 * 描述信息
	 */
	String getDescription();

	void setDescription(String description);

	/**
	 * 创建时间，首次保存时写入
	 */
	Date getCreateTime();

	void setCreateTime(Date createTime);
}
