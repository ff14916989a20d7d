package com.fenbenix.components.attachment.dao;

import com.fenbenix.components.attachment.entity.AttachmentOrg;

/**
 * 附件机构 dao
 */
public interface AttachmentOrgDao {
    /**
     * 根据文件id查找
     * @param attachmentId 附件id
     * @return 查找到的记录，无则返回null
     */
    public AttachmentOrg selectAttachOrgByAttachmentId(String attachmentId);
 }
