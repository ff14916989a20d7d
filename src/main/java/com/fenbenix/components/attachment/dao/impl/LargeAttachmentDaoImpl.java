/*
 * Stores and queries large-file attachment records, looking them up by MD5 code or by group
 * through LargeAttachmentGroupRelation. The methods use the inherited GenericDaoImpl helpers. The
 * group query and the cleanup follow the same JPQL shapes as the ordinary attachment DAO. Cleanup
 * here removes only database records and touches no files.
 */
package com.fenbenix.components.attachment.dao.impl;

import com.fenbenix.commons.dao.impl.GenericDaoImpl;
import com.fenbenix.components.attachment.constants.AttachmentConstants;
import com.fenbenix.components.attachment.dao.LargeAttachmentDao;
import com.fenbenix.components.attachment.entity.LargeAttachment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * 大文件附件 dao 实现类
 */
@Repository
public class LargeAttachmentDaoImpl extends GenericDaoImpl<LargeAttachment> implements LargeAttachmentDao {
    /**
     * 通过md5查询文件信息
     * @param md5Code MD5码
     * @return 查询到的文件
     */
    @Override
    public List<LargeAttachment> getAttachmentByMd5(String md5Code) {
        String jpql = "select a from LargeAttachment a where a.md5Code =?";
        List<Object> paramList = new ArrayList<>();
        // Only a non-null, non-empty code is bound to the single "?".
        if(md5Code != null && !"".equals(md5Code)) {
            paramList.add(md5Code);
        } else {
            // No MD5 matches no record.
            return new ArrayList<LargeAttachment>(0);
        }
        return find(jpql, paramList.toArray());
    }

    /**
     * Delegates directly to the inherited merge and does not check the argument.
     */
    @Override
    public void addAttachmentInfo(LargeAttachment largeAttachment) {
        merge(largeAttachment);
    }

    /**
     * 删除无效的附件记录
     */
    @Override
    public void deleteInvalidAttachment() {
        // 查询不在有效关系中的附件
        // 【仅删除业务模块相关附件】
        String jpql = "select a from LargeAttachment a , AttachmentType b where a.attachmentTypeId = b.id and b.code = ? " +
                "and a.id not in (select attachmentId from LargeAttachmentGroupRelation where valid = ?)";

        // Selects BUSINESS-type large attachments with no valid LargeAttachmentGroupRelation in
        // any group. Unlike the ordinary attachment cleanup, no disk file is deleted here.
        List<LargeAttachment> attachmentList = this.find(jpql, new Object[] {
                AttachmentConstants.ATAH_TYPE_BUSINESS_CODE,
                Boolean.TRUE
        });

        if (attachmentList != null && attachmentList.size() > 0) {
            for (LargeAttachment attachment : attachmentList) {
                // 删除附件数据
                this.remove(attachment);
            }
        }
    }

    /**
     * A blank group id gives an empty list. A null valid returns relations in either state,
     * ordered by relation creation time.
     */
    @Override
    public List<LargeAttachment> getAttachmentByGroupId(String groupId, Boolean valid) {
        if (StringUtils.isBlank(groupId)) {
            return new ArrayList<LargeAttachment>(0);
        }
        List<Object> paramList = new ArrayList<>();
        StringBuffer jpqlBuffer = new StringBuffer("select a from LargeAttachment a, "
                + "LargeAttachmentGroupRelation agr where agr.groupId = ? and a.id = agr.attachmentId");
        paramList.add(groupId);
        if (valid != null) {
            jpqlBuffer.append(" and agr.valid = ?");
            paramList.add(valid);
        }
        jpqlBuffer.append(" order by agr.createTime");

        // groupId binds before the optional valid flag, matching the order of the "?" marks.
        return this.find(jpqlBuffer.toString(), paramList.toArray());
    }
}
