package com.fenbenix.components.expression.dao;

import com.fenbenix.commons.dao.GenericDao;
import com.fenbenix.components.expression.entity.JsScript;

import java.util.List;

/**
 * 自定义函数 接口类
 *
 */
public interface JsScriptDao extends GenericDao<JsScript> {

	/**
	 * 根据业务编码和表达式类型查找该业务自定义函数
	 */
	List<JsScript> findListByCodeAndAppType(String bussinessCode, String exprAppType);
	
	/**
	 * 根据业务编码查找自定义函数ID和名称
	 */
	List<Object> findIdNameParas(String bussinessCode);
	
	/**
	 * 根据业务编码，函数名称，访问类型，查找自定义函数是否已存在<br>参数都可以为空
	 */
	JsScript findJsScriptByNameAndAppType(String bussinessCode, String custFuncName, String exprAppType);
	
	/**
	 * 保存自定义函数信息
	 */
	void save(JsScript bean);
	
	/**
	 * 根据自定义函数id，返回javascript 自定义函数脚本
	 */
	String getScriptById(String id);
}
