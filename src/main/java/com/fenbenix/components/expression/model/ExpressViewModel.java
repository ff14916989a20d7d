/*
 * Serializable view model describing one expression entry for display, whether preset variable,
 * preset function or custom function. It holds the name, definition type, function name,
 * parameters as a list and as a string, app type, description and custom function id. It has no
 * logic; paramList and paramStr are set separately, so nothing here keeps them in step.
 */
package com.fenbenix.components.expression.model;

import java.io.Serializable;
import java.util.List;

/**
 * 表达式（预置变量、预置函数、自定义函数）的展示信息
 *
 */
public class ExpressViewModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 表达式名称
	 */
	private String exprName;

	/**
	 * 表达式定义类型，见ExpressDefType
	 */
	private String exprDefType;

	/**
	 * 函数名：预置变量/函数为调用的方法，自定义函数为脚本中的函数名（含参数）
	 */
	private String funcName;

	/**
	 * 参数名称列表
	 */
	private List<String> paramList;

	/**
	 * 参数名称的字符串形式，如 [param1, param2]
	 */
	private String paramStr;

	/**
	 * 应用类型，见ExpressAppType
	 */
	private String exprAppType;

	/**
	 * 描述信息
	 */
	private String description;

	/**
	 * 自定义函数ID
	 */
	private String custFuncId;

	public String getExprName() {
		return exprName;
	}

	public void setExprName(String exprName) {
		this.exprName = exprName;
	}

	public String getExprDefType() {
		return exprDefType;
	}

	public void setExprDefType(String exprDefType) {
		this.exprDefType = exprDefType;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	/**
	 * The list is stored and returned as given, with no copy, so changes made by a caller show up
	 * here.
	 */
	public List<String> getParamList() {
		return paramList;
	}

	public void setParamList(List<String> paramList) {
		this.paramList = paramList;
	}

	public String getParamStr() {
		return paramStr;
	}

	public void setParamStr(String paramStr) {
		this.paramStr = paramStr;
	}

	public String getExprAppType() {
		return exprAppType;
	}

	public void setExprAppType(String exprAppType) {
		this.exprAppType = exprAppType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCustFuncId() {
		return custFuncId;
	}

	public void setCustFuncId(String custFuncId) {
		this.custFuncId = custFuncId;
	}
}
