/*
 * Checked exception signalling a failed expression or script run, optionally keeping the
 * underlying cause for the stack trace.
 */
package com.fenbenix.components.expression.utils;

/**
 * 表达式（JavaScript脚本）执行失败
 *
 */
public class ExpressExecuteException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExpressExecuteException(String message) {
		super(message);
	}

	public ExpressExecuteException(String message, Throwable cause) {
		super(message, cause);
	}
}
