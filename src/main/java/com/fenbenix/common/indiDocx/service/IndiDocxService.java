/*
 * Declares the docx attachment operations: JSON lookups of an attachment's disk paths and details
 * by attachment id, saving files sent with a request, creating attachments from an upload or a
 * file name, and listing the attachments of a group. It also declares building Word documents from
 * templates, with tables placed at ${tableSign} markers. Each document-building method returns the
 * id of the attachment group that holds the result.
 */
package com.fenbenix.common.indiDocx.service;

import com.fenbenix.common.indiDocx.util.entity.WordTableSign;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 在线文档（docx）附件服务
 */
public interface IndiDocxService {

	/**
	 * 附件在磁盘上的路径及名称（JSON 数组）
	 */
	String getFileWebPath(HttpServletRequest request, String attachmentId);

	/**
	 * 附件的名称、大小、创建及修改时间、下载地址、类别编码（JSON 数组）
	 */
	String indiDocxFileInfo(HttpServletRequest request, String attachmentId);

	void saveIndiDocxFiles(HttpServletRequest request, HttpServletResponse resp);

	/**
	 * 有 groupId 参数时更新，否则新建
	 */
	void saveNewOrUpdateIndiDocxFiles(HttpServletRequest request, HttpServletResponse response);

	/**
	 * The three overloads take an upload with a name, an upload alone, or only a file name, each
	 * together with idInfo. Each returns a String and may throw IOException.
	 */
	String createAndSaveAttachment(MultipartFile file, String fileName, String idInfo) throws IOException;

	String createAndSaveAttachment(MultipartFile file, String idInfo) throws IOException;

	String createAndSaveAttachment(String fileName, String idInfo) throws IOException;

	List<Map<String, Object>> selectAttachmentsFromIndiDocxByGroupId(String groupId);

	/**
	 * 根据模板生成带表格的word文档并保存为附件，返回附件组id
	 */
	String createTableToWord(String groupId, String fileName, String creatorId, String docPath, String tmpPath,
			String tableSign, String[] dataKeyName, List<Object> dataList, Map<String, String> textMap,
			Map<String, String> picMap);

	/**
	 * 根据自行组装的表格对象列表，从模板生成word文档并保存为附件，返回附件组id
	 */
	String createTableToWord(String groupId, String fileName, String creatorId, String docPath, String tmpPath,
			List<WordTableSign> wordTableSignList, Map<String, String> textMap, Map<String, String> picMap);

	/**
	 * 将附件 tableWordAttahId 中的表格插入 docPath 的表格标记处，保存为附件，返回附件组id
	 */
	String insertTableToWord(String groupId, String fileName, String creatorId, String docPath,
			String tableWordAttahId, String tableSign);
}
