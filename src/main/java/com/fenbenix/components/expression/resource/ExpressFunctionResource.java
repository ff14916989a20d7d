package com.fenbenix.components.expression.resource;

import com.fenbenix.components.expression.enums.ExpressAppType;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 预置函数资源：实现类注册为Spring bean后，由ExpressManagerHandler收集，
 * 在表达式中以 $预置函数.名称$(参数) 调用。
 *
 */
public interface ExpressFunctionResource {

	/**
	 * 预置函数名称（表达式中使用的名称）
	 */
	String getName();

	/**
	 * 函数实现类，脚本中通过其无参构造方法创建实例
	 */
	Class<?> getFuncImplClass();

	/**
	 * 实现类中被调用的方法
	 */
	Method getCallMethod() throws SecurityException, NoSuchMethodException;

	/**
	 * 参数名称，顺序与调用方法的参数一致
	 */
	List<String> getParamNames();

	/**
	 * 描述信息
	 */
	String getDescription();

	/**
	 * 应用类型
	 */
	ExpressAppType getExprAppType();
}
