/*
 * Runs JavaScript with Rhino in two ways. execute evaluates a script in a fresh scope, optionally
 * seeded with Java values, and reads back one named variable. executeJsFunction evaluates a script
 * and then calls one function it defines. Both enter a Context through enterContext, exit it in
 * finally, turn Rhino errors into ExpressExecuteException and pass the result through toJava.
 */
package com.fenbenix.components.expression.script;

import com.fenbenix.components.expression.utils.ExpressExecuteException;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * 使用Rhino执行JavaScript脚本。
 * <br>每次执行使用新的顶层作用域，脚本可以通过包名访问Java类（如 new com.xx.Xxx().method()）。
 * <br>返回值转换为Java对象：undefined为null，Java对象去掉包装，JS字符串为String。
 *
 */
public final class ScriptExecutor {

	/**
	 * 错误信息中显示的脚本来源名称
	 */
	private static final String SOURCE_NAME = "expression";

	private ScriptExecutor() {
	}

	/**
	 * 执行脚本，返回脚本中变量retName的值
	 * @param script 脚本
	 * @param retName 返回值变量名
	 * @return 返回值，变量不存在或为undefined时返回null
	 */
	public static Object execute(String script, String retName) throws ExpressExecuteException {
		return execute(script, retName, null);
	}

	/**
	 * 执行脚本，返回脚本中变量retName的值
	 * @param script 脚本
	 * @param retName 返回值变量名
	 * @param params 执行前放入作用域的变量（变量名 - 值），可以为空
	 * @return 返回值，变量不存在或为undefined时返回null
	 */
	public static Object execute(String script, String retName, Map<String, ?> params) throws ExpressExecuteException {
		Context cx = enterContext();
		try {
			Scriptable scope = cx.initStandardObjects();
			if (params != null) {
				for (Map.Entry<String, ?> entry : params.entrySet()) {
					// Parameters are placed before evaluation, so the script reads them as
					// globals; e.g. a map key a makes a usable by name in the script.
					ScriptableObject.putProperty(scope, entry.getKey(), Context.javaToJS(entry.getValue(), scope));
				}
			}
			cx.evaluateString(scope, script, SOURCE_NAME, 1, null);
			// A variable that was never defined comes back as NOT_FOUND and an unassigned one as
			// Undefined; toJava turns both into null.
			return toJava(ScriptableObject.getProperty(scope, retName));
		} catch (RhinoException e) {
			throw new ExpressExecuteException(e.getMessage(), e);
		} finally {
			// Context.exit must pair with enterContext on this thread, so it sits in finally and
			// runs even when evaluation throws.
			Context.exit();
		}
	}

	/**
	 * 执行脚本后调用其中定义的函数
	 * @param script 定义函数的脚本
	 * @param funcName 函数名（不含参数）
	 * @param args 函数参数，依次传入
	 * @return 函数返回值
	 */
	public static Object executeJsFunction(String script, String funcName, Object[] args) throws ExpressExecuteException {
		Context cx = enterContext();
		try {
			Scriptable scope = cx.initStandardObjects();
			cx.evaluateString(scope, script, SOURCE_NAME, 1, null);
			// A blank name, a missing property or a value that is not a function all end in the
			// same "function not found" error.
			Object func = StringUtils.isBlank(funcName) ? null : ScriptableObject.getProperty(scope, funcName);
			if (!(func instanceof Function)) {
				throw new ExpressExecuteException("JavaScript function not found: " + funcName);
			}
			// Null args calls the function with no arguments.
			Object[] jsArgs = new Object[args == null ? 0 : args.length];
			for (int i = 0; i < jsArgs.length; i++) {
				jsArgs[i] = Context.javaToJS(args[i], scope);
			}
			// The global scope serves as both the scope and this for the call.
			return toJava(((Function) func).call(cx, scope, scope, jsArgs));
		} catch (RhinoException e) {
			throw new ExpressExecuteException(e.getMessage(), e);
		} finally {
			Context.exit();
		}
	}

	private static Context enterContext() {
		Context cx = ContextFactory.getGlobal().enterContext();
		// 解释执行，不为每个脚本生成类
		cx.setOptimizationLevel(-1);
		cx.setLanguageVersion(Context.VERSION_1_8);
		return cx;
	}

	/**
	 * JavaScript值转换为Java对象
	 */
	private static Object toJava(Object value) {
		if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND) {
			return null;
		}
		if (value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		}
		if (value instanceof CharSequence) {
			// 拼接得到的字符串（ConsString）
			return value.toString();
		}
		return value;
	}
}
