package com.fenbenix.components.attachment.dao;

/**
 * 附件与组的关系
 * Title: AttachmentGroupRelationDao
 */
public interface AttachmentGroupRelationDao {

    /**
     * 改变有效状态
     *
     * @param groupId 组id
     * @param attachmentIdArray 附件id数组
     * @param valid 有效状态
     */
    void changeValidState(String groupId, String[] attachmentIdArray, boolean valid);

    /**
     * 删除无效的附件与组的关系
     */
    void deleteInvalidAttachmentGroupRelation();

}
