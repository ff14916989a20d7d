/*
 * JPA entity mapped to table COMP_PLUGINS_CONFIG. It holds one row per plugin name, because the
 * NAME column is unique, and keeps that plugin's key-value settings as JSON text in a LOB column.
 */
package com.fenbenix.components.pluginsconfig.entity;

import com.fenbenix.commons.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * 插件配置：按插件名称保存一组键值对（JSON 文本）
 */
@Entity(name = "PluginsConfig")
@Table(name = "COMP_PLUGINS_CONFIG")
public class PluginsConfig extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 插件名称，每个名称一条配置
	 */
	@Column(name = "NAME", length = 200, unique = true)
	private String name;

	/**
	 * 配置项，键值对的 JSON 文本
	 */
	@Lob
	@Column(name = "PROPERTIES")
	private String properties;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProperties() {
		return properties;
	}

	/**
	 * Stores the text exactly as given; nothing here parses it or checks that it is JSON.
	 */
	public void setProperties(String properties) {
		this.properties = properties;
	}
}
