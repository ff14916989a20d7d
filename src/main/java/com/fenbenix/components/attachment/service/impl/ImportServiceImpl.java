/*
 * Imports the rows of an uploaded Excel attachment and reports the outcome as an AjaxValidate.
 * importExcel finds the attachment record by id and builds its file path under the attachment root
 * path. It chooses the workbook format from the file extension and hands parsing to
 * ImportInnerUtil along with the given XML file. Failures, whether returned as messages or thrown
 * as ImportException, are rendered by messageView into an HTML table stored as the message.
 * NOT_SUPPORTED makes the service run outside any Spring transaction and suspends a caller's
 * transaction.
 */
package com.fenbenix.components.attachment.service.impl;

import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.commons.model.AjaxValidate;
import com.fenbenix.components.attachment.entity.Attachment;
import com.fenbenix.components.attachment.entity.ImportMessage;
import com.fenbenix.components.attachment.exception.ImportException;
import com.fenbenix.components.attachment.service.ImportService;
import com.fenbenix.components.attachment.util.AttachmentUtils;
import com.fenbenix.components.attachment.util.ImportInnerUtil;

import java.io.File;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(propagation = Propagation.NOT_SUPPORTED)
public class ImportServiceImpl implements ImportService {
	@Resource
	private CommonDao commonDao;
	
	/**
	 * 导入附件对应的Excel文档
	 */
	@Override
	public AjaxValidate importExcel(String attachmentId, String xmlFile, HttpServletRequest request) throws Exception {
		AjaxValidate ajaxValidate = new AjaxValidate();
		Attachment attachment = commonDao.findById(Attachment.class, attachmentId);
		// An unknown id returns the AjaxValidate with none of value, valid or message set.
		if(attachment != null){
			ajaxValidate.setValue(attachmentId);
			String filePath = AttachmentUtils.getRootPath() + attachment.getPath();
			File deskFile = new File(filePath);
			List<ImportMessage> resultList = null;
			try {
				// Names ending in .xlsx are read as 2007 format; every other name, including .xls,
				// stays 2003.
				String version = "2003";
				if(deskFile != null && deskFile.getName().endsWith(".xlsx")){
					version = "2007";
				}
				resultList = ImportInnerUtil.importExcel(version, xmlFile, deskFile, request, attachment.getName());
				if (resultList != null && resultList.size()>0) {
					// Only the first message decides the outcome: a positive state means success,
					// and its num is the row count, e.g. state 1 with num 40 reports 40 imported
					// rows.
					int importResultType = (resultList.get(0).getState())>0? 1:0;
					if(importResultType > 0) {
						ajaxValidate.setValid(true);
						ajaxValidate.setMessage("成功导入数据" +resultList.get(0).getNum()+"行。");
					}else{
						ajaxValidate.setValid(false);
						ajaxValidate.setMessage(messageView(resultList).toString());
					}
				} else {
					// A null or empty result list is treated as a failure with a nothing-to-import
					// message.
					ajaxValidate.setValid(false);
					ajaxValidate.setMessage("没有需要导入的内容。");
				}
			} catch (ImportException e) {
				// Messages carried by the exception are shown the same way as returned failures.
				resultList = e.getImportMessages();
				ajaxValidate.setValid(false);
				ajaxValidate.setMessage(messageView(resultList).toString());
			}
		}
		return ajaxValidate;
	}
	
	/**
	 * Builds a red failure heading and a header row, then one row per message, each marked failed,
	 * with the row number, column name and message text.
	 */
	private StringBuilder messageView(List<ImportMessage> resultList){
		StringBuilder resultBuffer = new StringBuilder("<div style='width:95%; height:26px; padding-top:4px;'>");
		resultBuffer.append("<span style='float:left;padding-left:30px;'>");
		resultBuffer.append("<font style='color:red;font-size: 12px;font-weight: bold;'>导入失败，失败原因如下：</font></span></div>");
		resultBuffer.append("<table style='border:1px solid #bac1cb; margin:0 auto;width: 90%;'>");
		resultBuffer.append("<tr>");
		resultBuffer.append("<td align='center' style='width:15%'>导入状态</td>");
		resultBuffer.append("<td align='center' style='width:10%'>错误行</td>");
		resultBuffer.append("<td align='center' style='width:10%'>错误列</td>");
		resultBuffer.append("<td align='center' style='width:65%'>错误信息</td>");
		resultBuffer.append("</tr>");
		for (ImportMessage imp : resultList) {
			resultBuffer.append("<tr>");
			resultBuffer.append("<td align='center'>失败</td>");
			// 行号为-1时不显示行号
			if(imp.getRowNum() == -1)
			{
				resultBuffer.append("<td align='center'></td>");
			}
			else
			{
				resultBuffer.append("<td align='center'>" + imp.getRowNum() + "</td>");
			}
			resultBuffer.append("<td align='center'>" + imp.getColName() + "</td>");
			resultBuffer.append("<td align='center'>" +imp.getMessage() +"</td>");
			resultBuffer.append("</tr>");
		}
		resultBuffer.append("</table>");
		return resultBuffer;
	}
}
