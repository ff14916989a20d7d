/*
 * JPA entity for a business type stored in EXT_BUSINESS_TYPE. The owning tenant is an embedded id
 * column, not a relation to another entity. Jackson ignores the Hibernate proxy fields, so a
 * proxied instance can still be serialized. getId is not declared here, so it must come from
 * BaseEntity.
 */
package com.fenbenix.components.extendedproperty.entity.impl;

import com.fenbenix.commons.entity.BaseEntity;
import com.fenbenix.components.extendedproperty.entity.BusinessType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 业务分类实体
 */
@Entity(name = "BusinessTypeBean")
@Table(name = "EXT_BUSINESS_TYPE")
@JsonIgnoreProperties({ "hibernateLazyInitializer", "handler" })
public class BusinessTypeBean extends BaseEntity implements BusinessType {

	private static final long serialVersionUID = 1L;

	@Column(name = "BUSINESS_TYPE_CODE", length = 100)
	private String businessTypeCode;

	@Column(name = "BUSINESS_TYPE_NAME", length = 200)
	private String businessTypeName;

	@Column(name = "DESCRIPTION", length = 1000)
	private String descritpion;

	/** 所属租户，查询中写作 tenant.id */
	@Embedded
	private Tenant tenant;

	@Override
	public String getBusinessTypeCode() {
		return businessTypeCode;
	}

	@Override
	public void setBusinessTypeCode(String businessTypeCode) {
		this.businessTypeCode = businessTypeCode;
	}

	@Override
	public String getBusinessTypeName() {
		return businessTypeName;
	}

	@Override
	public void setBusinessTypeName(String businessTypeName) {
		this.businessTypeName = businessTypeName;
	}

	@Override
	public String getDescritpion() {
		return descritpion;
	}

	@Override
	public void setDescritpion(String descritpion) {
		this.descritpion = descritpion;
	}

	public Tenant getTenant() {
		return tenant;
	}

	public void setTenant(Tenant tenant) {
		this.tenant = tenant;
	}

	/**
	 * 设置所属租户的 id
	 */
	public void setTenantId(String tenantId) {
		// A null id clears the tenant instead of embedding a Tenant whose id is null. For example,
		// setTenantId("t1") makes getTenant().getId() return "t1".
		this.tenant = tenantId == null ? null : new Tenant(tenantId);
	}

	/**
	 * 租户引用：只记租户 id（列 TENANT_ID）
	 */
	@Embeddable
	public static class Tenant implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Because the type is embedded, TENANT_ID is a column of EXT_BUSINESS_TYPE itself.
		 */
		@Column(name = "TENANT_ID", length = 64)
		private String id;

		/**
		 * No-argument constructor, which JPA needs to create the embeddable by reflection.
		 */
		public Tenant() {
		}

		public Tenant(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
