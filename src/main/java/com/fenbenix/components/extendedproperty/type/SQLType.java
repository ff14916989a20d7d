package com.fenbenix.components.extendedproperty.type;

/**
 * 扩展属性的数据库类型；元数据的 dataBaseType 存其名称，显示名见设置 enums.SQLType
 */
public enum SQLType {

	VARCHAR,

	INTEGER,

	DOUBLE,

	DATE
}
