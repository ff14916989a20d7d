package com.fenbenix.components.attachment.service;

import com.fenbenix.commons.model.AjaxValidate;

import javax.servlet.http.HttpServletRequest;

/**
 * Excel 导入服务
 * Title: ImportService
 */
public interface ImportService {

    /**
     * 按 importXML 下的定义 xmlFile 导入附件对应的 Excel 文档
     *
     * @param attachmentId 附件id
     * @param xmlFile 导入定义名（不含 .xml）
     * @param request 请求
     * @return 导入结果
     */
    AjaxValidate importExcel(String attachmentId, String xmlFile, HttpServletRequest request) throws Exception;
}
