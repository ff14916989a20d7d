/*
 * Resolves AttachmentType entities by code, by creator plus code, or all at once, using the
 * inherited find helper with positional parameters. The single-result lookups reduce a list to its
 * first element or null.
 */
package com.fenbenix.components.attachment.dao.impl;

import com.fenbenix.commons.dao.impl.GenericDaoImpl;
import com.fenbenix.components.attachment.dao.AttachmentTypeDao;
import com.fenbenix.components.attachment.entity.AttachmentType;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 附件分类dao实现类
 * Title: AttachmentTypeDaoImpl
 */
@Repository
public class AttachmentTypeDaoImpl extends GenericDaoImpl<AttachmentType> implements AttachmentTypeDao {

    /**
     * 根据创建者id和分类编码获取分类
     *
     * @param creatorId 创建者id
     * @param typeCode 分类编码
     * @return 获取到的分类
     */
    @Override
    public AttachmentType getAttachmentTypeByCreatorAndCode(String creatorId, String typeCode) {
        String jpql = "from AttachmentType at where at.creatorId = ? and at.code = ?";
        List<AttachmentType> attachmentTypeList = this.find(jpql, new Object[] {creatorId, typeCode});
        // No match gives null. Duplicates give the first row returned, and with no ordering that
        // choice is not fixed.
        if (attachmentTypeList != null && !attachmentTypeList.isEmpty() && attachmentTypeList.get(0) != null) {
            return attachmentTypeList.get(0);
        }
        return null;
    }

    /**
     * 根据typeCode获取分类
     *
     * @param typeCode 分类编码
     * @return 获取到的分类
     */
    @Override
    public AttachmentType getAttachmentTypeByCode(String typeCode) {
        // This query ignores the creator, so a code shared by several creators yields whichever
        // matching row comes first.
        String jpql = "from AttachmentType at where  at.code = ?";
        List<AttachmentType> attachmentTypeList = this.find(jpql, new Object[] {typeCode});
        if (attachmentTypeList != null && !attachmentTypeList.isEmpty() && attachmentTypeList.get(0) != null) {
            return attachmentTypeList.get(0);
        }
        return null;
    }

    /**
     * Returns every AttachmentType with no filter or ordering, binding an empty parameter array.
     */
    @Override
    public List<AttachmentType> getAttachmentAllType() {
        String jpql = "from AttachmentType at ";
        return this.find(jpql, new Object[] {});
    }
}
