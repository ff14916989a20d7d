package com.fenbenix.common.indiDocx.util.entity;

import java.util.List;

/**
 * 一个要生成的表格：表格标记、各列取值的属性名及数据
 * （用法见 WordTableUtil）
 */
public class WordTableSign {

	/**
	 * 表格标记：文档中独占一段的 ${tableSign} 处放置表格，模板文档中同样标记之后的第一个表格为该表格的模板
	 */
	private String tableSign;

	/**
	 * 第 i 列取数据项的 dataKeyName[i] 属性（Map 的键或 bean 的属性）
	 */
	private String[] dataKeyName;

	/**
	 * 数据，每项一行
	 */
	private List<?> dataList;

	public String getTableSign() {
		return tableSign;
	}

	public void setTableSign(String tableSign) {
		this.tableSign = tableSign;
	}

	public String[] getDataKeyName() {
		return dataKeyName;
	}

	public void setDataKeyName(String[] dataKeyName) {
		this.dataKeyName = dataKeyName;
	}

	public List<?> getDataList() {
		return dataList;
	}

	public void setDataList(List<?> dataList) {
		this.dataList = dataList;
	}
}
