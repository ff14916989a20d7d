/*
 * JPA entity storing a custom function in table COMP_JS_SCRIPT, implementing JsScript with plain
 * field accessors. getId and setId are required by the interface but not declared here, so they
 * come from BaseEntity. The only logic is initCreateTime, which stamps the creation time on first
 * insert.
 */
package com.fenbenix.components.expression.entity.impl;

import com.fenbenix.commons.entity.BaseEntity;
import com.fenbenix.components.expression.entity.JsScript;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 表达式自定义函数实体
 *
 */
@Entity(name = "JsScriptBean")
@Table(name = "COMP_JS_SCRIPT")
public class JsScriptBean extends BaseEntity implements JsScript {

	private static final long serialVersionUID = 1L;

	@Column(name = "NAME", length = 200)
	private String name;

	@Column(name = "FUNC_NAME", length = 500)
	private String funcName;

	/**
	 * Both scripts are mapped as LOBs, so their length is not capped like the other columns.
	 */
	@Lob
	@Column(name = "SCRIPT")
	private String script;

	@Lob
	@Column(name = "PARSED_SCRIPT")
	private String parsedScript;

	@Column(name = "APP_TYPE", length = 50)
	private String appType;

	/**
	 * The property keeps the spelling bussinessCode used by JsScript while the column is
	 * BUSINESS_CODE; JPQL queries must use the property spelling.
	 */
	@Column(name = "BUSINESS_CODE", length = 100)
	private String bussinessCode;

	@Column(name = "DESCRIPTION", length = 1000)
	private String description;

	/**
	 * 只在插入时写入，更新（merge）时保持原值
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATE_TIME", updatable = false)
	private Date createTime;

	/**
	 * Runs before the first persist only; a value already set by the caller is kept, and only null
	 * is replaced with the current time.
	 */
	@PrePersist
	protected void initCreateTime() {
		if (createTime == null) {
			createTime = new Date();
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getFuncName() {
		return funcName;
	}

	@Override
	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	@Override
	public String getScript() {
		return script;
	}

	@Override
	public void setScript(String script) {
		this.script = script;
	}

	@Override
	public String getParsedScript() {
		return parsedScript;
	}

	@Override
	public void setParsedScript(String parsedScript) {
		this.parsedScript = parsedScript;
	}

	@Override
	public String getAppType() {
		return appType;
	}

	@Override
	public void setAppType(String appType) {
		this.appType = appType;
	}

	@Override
	public String getBussinessCode() {
		return bussinessCode;
	}

	@Override
	public void setBussinessCode(String bussinessCode) {
		this.bussinessCode = bussinessCode;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public Date getCreateTime() {
		return createTime;
	}

	@Override
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
