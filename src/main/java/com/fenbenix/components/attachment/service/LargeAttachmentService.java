package com.fenbenix.components.attachment.service;

import com.fenbenix.components.attachment.entity.LargeAttachment;
import com.fenbenix.components.attachment.exception.AttachmentException;

import java.util.List;

/**
 * 大文件附件服务
 * Title: LargeAttachmentService
 */
public interface LargeAttachmentService {

    /**
     * 检查 MD5 码
     *
     * @return 尚无该 MD5 的文件时为 true
     */
    boolean agtCheckMD5(String MD5Code);

    /**
     * 保存大文件信息并加入组
     */
    void upload(LargeAttachment largeAttachment, String groupId, boolean validImmediately,
            String typeCode, String creatorId) throws AttachmentException;

    /**
     * 改变组内附件的有效状态
     */
    void changeValidState(String groupId, String[] attachmentIdArray, boolean valid);

    /**
     * 删除无效的关系及业务附件记录
     */
    void deleteInvalidAttachments();

    /**
     * 获取组内附件，valid 为 null 时不过滤
     */
    List<LargeAttachment> getAttachmentByGroupId(String groupId, Boolean valid);
}
