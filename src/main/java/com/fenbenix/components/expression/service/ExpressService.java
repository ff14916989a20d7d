package com.fenbenix.components.expression.service;

import com.fenbenix.components.expression.entity.JsScript;
import com.fenbenix.components.expression.model.ExpressReturnValue;
import com.fenbenix.components.expression.model.ExpressTreeNode;
import com.fenbenix.components.expression.model.ExpressViewModel;
import com.fenbenix.components.expression.resource.ExpressFunctionResource;
import com.fenbenix.components.expression.resource.ExpressVariableResource;
import com.fenbenix.components.expression.utils.ExpressExecuteException;

import java.util.List;
import java.util.Map;

/**
 * 表达式服务接口
 */
public interface ExpressService {

	/**
	 * 根据业务编码、应用类型查询自定义函数列表，参数为空时不作为条件
	 */
	List<JsScript> findCustFuncsByAppType(String businessCode, String exprAppType);

	/**
	 * 构建表达式树（预置变量、预置函数、自定义函数）
	 * @param businessCode 应用标识
	 * @param expressType 表达式类型（SYSTEM_VARIABLE/SYSTEM_FUNCTION/CUSTOM_FUNCTION），为空时全部
	 * @param exprAppType 应用类型
	 */
	List<ExpressTreeNode> bulidExpressTree(String businessCode, String expressType, String exprAppType);

	/**
	 * 返回表达式在页面上的展示内容，如 $预置函数.名称$(param1,param2)
	 * @param nameOrId 预置函数名称或自定义函数ID
	 */
	String getExprFuncShowView(String nameOrId, String exprDefType, String exprAppType);

	/**
	 * 保存自定义函数：预处理脚本并取出函数名（含参数）后保存
	 */
	void saveJsScript(JsScript jsScript);

	/**
	 * 测试表达式或自定义函数脚本
	 * @param expression 表达式或脚本
	 * @param testParaString 测试参数，如 a=1&b=2
	 * @param selIdsParaString 选择器参数，如 userId=1，不能为null
	 */
	ExpressReturnValue executeExpress(String expression, String testParaString, String selIdsParaString);

	/**
	 * 返回预置变量或预置函数的展示信息
	 */
	ExpressViewModel getSysExprDescription(String exprName, String exprDefType, String exprAppType);

	/**
	 * 根据表达式名称（预置变量.xx、预置函数.xx、自定义函数.xx）调用并返回结果
	 */
	Object callExpressByNameAndParas(String expressName, String businessParaString, String selectorParaString)
			throws NoSuchMethodException, SecurityException, ExpressExecuteException;

	/**
	 * 按应用类型查询预置变量，为空时全部
	 */
	List<ExpressVariableResource> getSysVarsByExprAppType(String exprAppType);

	/**
	 * 按应用类型查询预置函数，为空时全部
	 */
	List<ExpressFunctionResource> getSysFuncsByExprAppType(String exprAppType);

	/**
	 * 根据业务编码、名称、应用类型查找自定义函数
	 */
	JsScript findCustFuncByNameAndAppType(String businessCode, String custFuncName, String exprAppType);

	/**
	 * 预置变量、预置函数、自定义函数一览
	 */
	List<ExpressViewModel> getExprListByAppType(String exprAppType) throws SecurityException, NoSuchMethodException;

	/**
	 * 表达式参数的中文名与英文名对应关系（中文名 - 英文名）
	 */
	Map<String, String> getEngAndChnMapOfParas(String expression);

	/**
	 * 执行表达式，parasMap中的值作为脚本变量
	 */
	Object executeExpress(String expression, Map<String, ?> parasMap) throws ExpressExecuteException;
}
