/*
 * Serializable tree node for a zTree view of expressions, carrying id, display name, definition
 * type and open flag, with children built up through addChild.
 */
package com.fenbenix.components.expression.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表达式树（zTree）节点
 *
 */
public class ExpressTreeNode implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 节点ID（自定义函数为脚本ID）
	 */
	private String id;

	/**
	 * 节点名称
	 */
	private String name;

	/**
	 * 表达式定义类型，见ExpressDefType
	 */
	private String type;

	/**
	 * 是否展开
	 */
	private boolean open;

	/**
	 * 子节点，没有子节点时为null
	 */
	private List<ExpressTreeNode> children;

	/**
	 * 添加子节点
	 */
	public void addChild(ExpressTreeNode child) {
		// children is created on the first addChild only, so a leaf keeps null, not an empty list;
		// getChildren returns this same list, which callers can modify.
		if (children == null) {
			children = new ArrayList<ExpressTreeNode>();
		}
		children.add(child);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public List<ExpressTreeNode> getChildren() {
		return children;
	}
}
