/*
 * Holds one entry of an Excel import result; a list of these travels inside ImportException, and
 * implementing Serializable keeps that exception serializable together with its list.
 */
package com.fenbenix.components.attachment.entity;

import java.io.Serializable;

/**
 * Excel 导入的结果信息（不是持久化实体）。
 * 校验错误时每条记录一处错误（rowNum 为 -1 表示与行无关的模板错误）；
 * 导入服务返回的第一条 state 大于 0 表示成功，num 为成功导入的行数。
 * Title: ImportMessage
 */
public class ImportMessage implements Serializable {

    private static final long serialVersionUID = -4480254727372604128L;

    /** 行号，从 1 开始，-1 表示不对应某一行 */
    private int rowNum;

    /** 列名 */
    private String colName;

    /** 信息内容 */
    private String message;

    /** 状态：大于 0 成功，否则失败 */
    private int state;

    /** 成功导入的行数 */
    private int num;

    public int getRowNum() {
        return rowNum;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getState() {
        return state;
    }

    /**
     * All int fields default to 0, so a message whose state is never set reads as a failure,
     * because success needs a value above 0.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
