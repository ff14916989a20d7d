package com.fenbenix.components.attachment.dao;

import com.fenbenix.components.attachment.entity.AttachmentType;

import java.util.List;

/**
 * 附件分类dao
 * Title: AttachmentTypeDao
 */
public interface AttachmentTypeDao {

    /**
     * 根据创建者id和分类编码获取分类
     *
     * @param creatorId 创建者id
     * @param typeCode 分类编码
     * @return 获取到的分类
     */
    AttachmentType getAttachmentTypeByCreatorAndCode(String creatorId, String typeCode);

    /**
     * 根据分类编码获取分类
     *
     * @param typeCode 分类编码
     * @return 获取到的分类
     */
    AttachmentType getAttachmentTypeByCode(String typeCode);

    /**
     * 获取所有分类
     *
     * @return 所有分类
     */
    List<AttachmentType> getAttachmentAllType();

}
