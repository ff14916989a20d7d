package com.fenbenix.components.attachment.dao;

import com.fenbenix.components.attachment.entity.Attachment;

import java.util.List;

/**
 * 附件 dao
 * Title: AttachmentDao
 */
public interface AttachmentDao {

    /**
     * 根据groupId查询组内的附件，可按是否有效过滤
     *
     * @param groupId 组id
     * @param valid 是否有效
     * @return 组内的附件
     */
    List<Attachment> getAttachmentByGroupId(String groupId, Boolean valid);

    /**
     * 删除附件表中无效记录，并删除对应磁盘文件
     */
    void deleteInvalidAttachment();

}
