/*
 * Reads and saves JsScriptBean records through the inherited generic DAO methods, and uses a
 * CommonDao for the id-and-name projection. Both search methods build JPQL from a "1 = 1" base.
 * They append an AND clause and a positional parameter only for each non-blank argument, so blank
 * arguments widen the search. Results are ordered newest createTime first.
 */
package com.fenbenix.components.expression.dao.impl;

import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.commons.dao.impl.GenericDaoImpl;
import com.fenbenix.components.expression.dao.JsScriptDao;
import com.fenbenix.components.expression.entity.JsScript;
import com.fenbenix.components.expression.entity.impl.JsScriptBean;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * 自定义函数 接口实现类
 * 
 */
@Repository
public class JsScriptDaoImpl extends GenericDaoImpl<JsScript> implements JsScriptDao {

	/**
	 * Used only by findIdNameParas for its two-column select.
	 */
	@Resource
	private CommonDao commonDao;
	/**
	 * 关联业务不为空的条件
	 */
	private String bussinessNotNull = " where o.bussinessCode=? order by o. createTime desc";
	/**
	 * 关联业务为空的条件
	 */
	private String bussinessIsNull = " where o.bussinessCode is null order by o. createTime desc";

	/*
	 * (non-Javadoc)
	 * @see com.fenbenix.components.expression.dao.JsScriptDao#findListByCodeAndAppType(java.lang.String, java.lang.String)
	 */
	@Override
	public List<JsScript> findListByCodeAndAppType(String bussinessCode, String exprAppType) {
		// The "1 = 1" base lets each optional filter be appended as " AND ..." without checking
		// whether it is the first. If both arguments are blank, every script is returned.
		StringBuffer jpql = new StringBuffer("FROM JsScriptBean o WHERE 1 = 1");
		// Values are added in the same order as their ? placeholders, which positional binding
		// requires.
		List<Object> params = new ArrayList<Object>();
		if (StringUtils.isNotBlank(bussinessCode)) {
			jpql.append(" AND o.bussinessCode = ?");
			params.add(bussinessCode);
		}
		if (StringUtils.isNotBlank(exprAppType)) {
			jpql.append(" AND o.appType = ?");
			params.add(exprAppType);
		}
		jpql.append(" order by o. createTime desc");
		return find(jpql.toString(), params.toArray());
	}
	/**
	 * 根据业务编码查找自定义函数ID和名称
	 */
	public List<Object> findIdNameParas(String bussinessCode) {
		// Unlike the searches, an empty code selects rows whose bussinessCode is null rather than
		// all rows. Only null or "" counts as empty here, so a code made of spaces is bound as a
		// value.
		String where = bussinessNotNull;
		if (StringUtils.isEmpty(bussinessCode)) {
			where = bussinessIsNull;
		}
		String jpql = "select o.id,o.name from JsScriptBean o " + where;
		List<Object> paras = null;
		// The null condition has no ? placeholder, so the query must be run without a parameter.
		if (StringUtils.isEmpty(bussinessCode)) {
			paras = commonDao.find(jpql);
		} else {
			paras = commonDao.find(jpql, bussinessCode);
		}
		return paras;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenbenix.components.expression.dao.JsScriptDao#save(com.fenbenix.components.expression.entity.JsScript)
	 */
	@Override
	public void save(JsScript jsScript) {
		this.merge(jsScript);
	}
	/**
	 * 根据自定义函数id，返回javascript 自定义函数脚本
	 */
	public String getScriptById(String id){
		// Returns null when no script has this id.
		JsScript jsScript = this.findById(JsScriptBean.class, id);
		if(jsScript!=null){
			return jsScript.getScript();
		}
		return null;
	}

	/**
	 * Uses the same filter building as findListByCodeAndAppType plus a name filter. With several
	 * matches the newest by createTime is returned; with none, null.
	 */
	@Override
	public JsScript findJsScriptByNameAndAppType(String bussinessCode, String custFuncName, String exprAppType) {
		StringBuffer jpql = new StringBuffer("FROM JsScriptBean o WHERE 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (StringUtils.isNotBlank(bussinessCode)) {
			jpql.append(" AND o.bussinessCode = ?");
			params.add(bussinessCode);
		}
		if (StringUtils.isNotBlank(custFuncName)) {
			jpql.append(" AND o.name = ?");
			params.add(custFuncName);
		}
		if (StringUtils.isNotBlank(exprAppType)) {
			jpql.append(" AND o.appType = ?");
			params.add(exprAppType);
		}
		jpql.append(" order by o. createTime desc");
		List<JsScript> list = find(jpql.toString(), params.toArray());
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

}
