/*
 * Serializable result of a test run sent back to the page. It holds a success flag, the returned
 * value or an error message, and for custom functions the function signature, as plain properties
 * with no logic.
 */
package com.fenbenix.components.expression.model;

import java.io.Serializable;

/**
 * 表达式测试结果，返回给页面
 *
 */
public class ExpressReturnValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 是否执行成功
	 */
	private boolean pass;

	/**
	 * 执行结果
	 */
	private Object retVal;

	/**
	 * 执行失败时的错误信息
	 */
	private String errMsg;

	/**
	 * 测试自定义函数时的函数名（含参数），如 add(a,b)
	 */
	private String jsFuncName;

	public boolean isPass() {
		return pass;
	}

	public void setPass(boolean pass) {
		this.pass = pass;
	}

	public Object getRetVal() {
		return retVal;
	}

	public void setRetVal(Object retVal) {
		this.retVal = retVal;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getJsFuncName() {
		return jsFuncName;
	}

	public void setJsFuncName(String jsFuncName) {
		this.jsFuncName = jsFuncName;
	}
}
