/*
 * Carries one validation result as a plain serializable bean with no logic. The no-argument
 * constructor leaves valid false and the strings null, and the three-argument constructor sets all
 * fields.
 */
package com.fenbenix.commons.model;

import java.io.Serializable;

/**
 * 异步校验的结果：被校验的值、是否通过、提示信息
 */
public class AjaxValidate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;

	private boolean valid;

	private String message;

	public AjaxValidate() {
	}

	public AjaxValidate(String value, boolean valid, String message) {
		this.value = value;
		this.valid = valid;
		this.message = message;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
