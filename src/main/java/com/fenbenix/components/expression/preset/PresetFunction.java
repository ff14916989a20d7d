/*
 * A sample external function offered to the expression component. It reports its display name,
 * description and application type, and points by reflection to functionName(String, String),
 * whose two parameters are listed as param1 and param2.
 */
package com.fenbenix.components.expression.preset;

import com.fenbenix.components.expression.enums.ExpressAppType;
import com.fenbenix.components.expression.resource.ExpressFunctionResource;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 外部函数预置输入
 * PresetFunction.java
 *
 */
@Service
public class PresetFunction implements ExpressFunctionResource {
	
	/*
	 * (non-Javadoc)
	 * @see com.fenbenix.components.expression.resource.ExpressFunctionResource#getName()
	 */
	@Override
	public String getName() {
		return "预置函数例子";
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenbenix.components.expression.resource.ExpressFunctionResource#getFuncImplClass()
	 */
	@Override
	public Class<?> getFuncImplClass() {
		return PresetFunction.class;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenbenix.components.expression.resource.ExpressFunctionResource#getCallMethod()
	 */
	@Override
	public Method getCallMethod() throws SecurityException, NoSuchMethodException {
		// The lookup must match functionName's exact name and parameter types; renaming the method
		// or changing its parameters makes this throw NoSuchMethodException.
		return getFuncImplClass().getDeclaredMethod("functionName", String.class, String.class);
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenbenix.components.expression.resource.ExpressFunctionResource#getParamNames()
	 */
	@Override
	public List<String> getParamNames() {
		// The names follow the order of the call method's parameters.
		return Arrays.asList("param1", "param2");
	}
	
	
	/**
	 * 预置函数名称。返回结果是输入的两个参数的相加结果
	 * <br>如参数传输为（"a", "b"），该函数的返回值结果为“ab”
	 * <br>
	 * 请注意所在的方法修饰符及相应的引入
	 * @param param1 参数1
	 * @param param2 参数2
	 * @return 返回参数1，2的相加结果
	 */
	public String functionName(String param1, String param2) {
		// A null argument is concatenated as the text "null", e.g. (null, "b") gives "nullb".
		return param1 + param2;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenbenix.components.expression.resource.ExpressFunctionResource#getDescription()
	 */
	@Override
	public String getDescription() {
		return "预置函数描述信息";
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenbenix.components.expression.resource.ExpressFunctionResource#getExprAppType()
	 */
	@Override
	public ExpressAppType getExprAppType() {
		return ExpressAppType.OTHER_APP;
	}

}
