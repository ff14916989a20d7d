/*
 * JPA entity in EXT_FIELD_CONFIG for a property's display configuration. It links one metadata row
 * and one business type through foreign-key columns, and both are loaded eagerly with the config.
 * Callers set the label and the sort number. The modification time has no setter and is written
 * only by the lifecycle callback before insert and update.
 */
package com.fenbenix.components.extendedproperty.entity.impl;

import com.fenbenix.commons.entity.BaseEntity;
import com.fenbenix.components.extendedproperty.entity.BusinessType;
import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyConfig;
import com.fenbenix.components.extendedproperty.entity.ExtendedPropertyMateData;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 属性配置实体；修改时间在新增与更新时写入，同序号的配置按它排序
 */
@Entity(name = "ExtendedPropertyConfigBean")
@Table(name = "EXT_FIELD_CONFIG")
public class ExtendedPropertyConfigBean extends BaseEntity implements ExtendedPropertyConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * targetEntity names the concrete bean because the field is typed by an interface, which JPA
	 * cannot map by itself.
	 */
	@ManyToOne(targetEntity = ExtendedPropertyMateDataBean.class, fetch = FetchType.EAGER)
	@JoinColumn(name = "MATE_DATA_ID")
	private ExtendedPropertyMateData mateData;

	@ManyToOne(targetEntity = BusinessTypeBean.class, fetch = FetchType.EAGER)
	@JoinColumn(name = "BUSINESS_TYPE_ID")
	private BusinessType businessType;

	@Column(name = "USE_CASE", length = 100)
	private String useCase;

	@Column(name = "LABEL", length = 200)
	private String label;

	/**
	 * Boxed, so a config may have no sort number.
	 */
	@Column(name = "SORT_NUM")
	private Integer sortNum;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "MODIFY_TIME")
	private Date modifyTime;

	/**
	 * Runs on both persist and update, so every insert or flushed change refreshes the timestamp.
	 */
	@PrePersist
	@PreUpdate
	protected void touchModifyTime() {
		// Takes the time from the application's clock, not from the database.
		modifyTime = new Date();
	}

	@Override
	public ExtendedPropertyMateData getMateData() {
		return mateData;
	}

	@Override
	public void setMateData(ExtendedPropertyMateData mateData) {
		this.mateData = mateData;
	}

	@Override
	public BusinessType getBusinessType() {
		return businessType;
	}

	@Override
	public void setBusinessType(BusinessType businessType) {
		this.businessType = businessType;
	}

	@Override
	public String getUseCase() {
		return useCase;
	}

	@Override
	public void setUseCase(String useCase) {
		this.useCase = useCase;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public Integer getSortNum() {
		return sortNum;
	}

	@Override
	public void setSortNum(Integer sortNum) {
		this.sortNum = sortNum;
	}

	@Override
	public Date getModifyTime() {
		return modifyTime;
	}
}
