package com.fenbenix.components.attachment.dao;

import com.fenbenix.components.attachment.entity.LargeAttachmentGroupRelation;

/**
 * 大文件附件与组的关系 dao
 */
public interface LargeAttachmentGroupRelationDao {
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

    /**
     * 添加附件与组关系
     * @param atahGroupRel 附件与组关系
     */
    void addRelationInfo(LargeAttachmentGroupRelation atahGroupRel);
}
