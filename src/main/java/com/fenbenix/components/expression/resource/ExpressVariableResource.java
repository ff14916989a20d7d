package com.fenbenix.components.expression.resource;

import com.fenbenix.components.expression.enums.ExpressAppType;

import java.lang.reflect.Method;

/**
 * 预置变量资源：实现类注册为Spring bean后，由ExpressManagerHandler收集，
 * 在表达式中以 $预置变量.名称$ 取值。
 *
 */
public interface ExpressVariableResource {

	/**
	 * 预置变量名称（表达式中使用的名称）
	 */
	String getName();

	/**
	 * 变量实现类，脚本中通过其无参构造方法创建实例
	 */
	Class<?> getVarImplClass();

	/**
	 * 实现类中返回变量值的无参方法
	 */
	Method getCallMethod() throws SecurityException, NoSuchMethodException;

	/**
	 * 描述信息
	 */
	String getDescription();

	/**
	 * 应用类型
	 */
	ExpressAppType getExprAppType();
}
