/*
 * A sample no-argument variable for the expression component. Like the preset function, it
 * supplies a name, description and application type. Its call method is the parameterless
 * functionName, whose return value serves as the variable's value.
 */
package com.fenbenix.components.expression.preset;

import com.fenbenix.components.expression.enums.ExpressAppType;
import com.fenbenix.components.expression.resource.ExpressVariableResource;

import java.lang.reflect.Method;

import org.springframework.stereotype.Service;

/**
 * 相对于Function的无参变量，非方法调用，输入。
 * 
 * PresetVariable.java
 *
 */
@Service
public class PresetVariable implements ExpressVariableResource {
	
	/*
	 * (non-Javadoc)
	 * @see com.fenbenix.components.expression.resource.ExpressVariableResource#getName()
	 */
	@Override
	public String getName() {
		return "预置变量例子";
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenbenix.components.expression.resource.ExpressVariableResource#getVarImplClass()
	 */
	@Override
	public Class<?> getVarImplClass() {
		// getCallMethod uses the same getClass() lookup, and getDeclaredMethod sees only methods
		// declared on that exact class, not inherited ones.
		return getClass();
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenbenix.components.expression.resource.ExpressVariableResource#getCallMethod()
	 */
	@Override
	public Method getCallMethod() throws SecurityException, NoSuchMethodException {
		// An empty parameter-type array selects the overload that takes no arguments.
		Class<?>[] nullParas = new Class<?>[0];
		return getClass().getDeclaredMethod("functionName", nullParas);
	}

	/**
	 * 有返回类型并且不接受参数的方法
	 * @return 返回值
	 */
	public String functionName() {
		return "预置变量返回值";
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenbenix.components.expression.resource.ExpressVariableResource#getDescription()
	 */
	@Override
	public String getDescription() {
		return "预置变量描述";
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenbenix.components.expression.resource.ExpressVariableResource#getExprAppType()
	 */
	@Override
	public ExpressAppType getExprAppType() {
		return ExpressAppType.OTHER_APP;
	}

}
