/*
 * Render mode that chooses between edit HTML and per-value view HTML.
 */
package com.fenbenix.components.extendedproperty.model;

/**
 * 展现类型的渲染场景：编辑或查看
 */
public enum TypeUsecase {

	EDIT,

	VIEW
}
