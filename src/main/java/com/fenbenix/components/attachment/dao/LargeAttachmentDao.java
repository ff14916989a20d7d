package com.fenbenix.components.attachment.dao;

import com.fenbenix.components.attachment.entity.LargeAttachment;

import java.util.List;

/**
 * 大文件附件 dao
 */
public interface LargeAttachmentDao {
    /**
     * 查询所有MD5码相等的文件
     * @param md5Code MD5码
     * @return 查询到的文件
     */
    List<LargeAttachment> getAttachmentByMd5(String md5Code);

    /**
     * 添加文件信息
     */
    void addAttachmentInfo(LargeAttachment largeAttachment);

    /**
     * 删除无效的附件
     */
    void deleteInvalidAttachment();

    /**
     * 根据groupId查询组内的附件，可按是否有效过滤
     *
     * @param groupId 组id
     * @param valid 是否有效
     * @return 组内的附件
     */
    List<LargeAttachment> getAttachmentByGroupId(String groupId, Boolean valid);
}
