package com.fenbenix.common.indiDocx.dao;

import java.util.List;
import java.util.Map;

public interface IndiDocxDao {
	/***
	 * 查询指定附件id信息
	 * @param attachmentId
	 * @return
	 */
	Map<String,Object> selectAttachmentInfoById(String attachmentId);
	/**
	 * 查询指定groupId下的附件类型下的所有附件信息
	 * @param groupId
	 * @param code
	 * @return
	 */
	List<Map<String,Object>> selectAttachmentByGroupIdTypeId(String groupId ,String code);
}
