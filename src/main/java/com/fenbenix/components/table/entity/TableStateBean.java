/*
 * JPA entity mapped to table COMP_TABLE_STATE. Each row holds one table's serialized state as LOB
 * text, identified by three columns together: the user id, the domain id and the table id.
 */
package com.fenbenix.components.table.entity;

import com.fenbenix.commons.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * 表格状态：每个用户在每个域下对每个表格保存一份状态
 */
@Entity(name = "TableStateBean")
@Table(name = "COMP_TABLE_STATE")
public class TableStateBean extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@Column(name = "SYS_USER_ID", length = 64)
	private String sysUserId;

	@Column(name = "DOMAIN_ID", length = 64)
	private String domainId;

	/**
	 * The table id column allows up to 200 characters, while the user id and domain id columns
	 * allow 64.
	 */
	@Column(name = "TABLE_ID", length = 200)
	private String tableId;

	/**
	 * 表格状态文本（如列宽、排序、隐藏列等的序列化结果）
	 */
	@Lob
	@Column(name = "STATE")
	private String state;

	public String getSysUserId() {
		return sysUserId;
	}

	public void setSysUserId(String sysUserId) {
		this.sysUserId = sysUserId;
	}

	public String getDomainId() {
		return domainId;
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
