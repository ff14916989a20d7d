/*
 * Reads and removes ordinary attachment records using the JPQL helpers inherited from
 * GenericDaoImpl. The group query joins Attachment to AttachmentGroupRelation by attachment id.
 * The cleanup deletes each BUSINESS-type attachment that has no valid relation, removing its file
 * under AttachmentUtils.getRootPath() before the record.
 */
package com.fenbenix.components.attachment.dao.impl;

import com.fenbenix.commons.dao.impl.GenericDaoImpl;
import com.fenbenix.components.attachment.constants.AttachmentConstants;
import com.fenbenix.components.attachment.dao.AttachmentDao;
import com.fenbenix.components.attachment.entity.Attachment;
import com.fenbenix.components.attachment.util.AttachmentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * 附件dao impl
 * Title: AttachmentDaoImpl
 */
@Repository
public class AttachmentDaoImpl extends GenericDaoImpl<Attachment> implements AttachmentDao {

    /**
     * 根据组id查询组内所有的附件，可选择是否有效。无论是否有效，均按关系表的创建时间升序排序
     *
     * @param groupId id
     * @param valid 是否有效
     * @return 获取到的附件
     */
    @Override
    public List<Attachment> getAttachmentByGroupId(String groupId, Boolean valid) {
        // A blank or null group id returns an empty, modifiable list without running a query.
        if (StringUtils.isBlank(groupId)) {
            return new ArrayList<Attachment>(0);
        }
        List<Object> paramList = new ArrayList<>();
        StringBuffer jpqlBuffer = new StringBuffer("select a from Attachment a, "
                + "AttachmentGroupRelation agr where agr.groupId = ? and a.id = agr.attachmentId");
        paramList.add(groupId);
        // A null valid applies no filter, so both valid and invalid relations are returned.
        if (valid != null) {
            jpqlBuffer.append(" and agr.valid = ?");
            paramList.add(valid);
        }
        jpqlBuffer.append(" order by agr.createTime");

        // Parameters bind by position, so groupId must stay before valid to match the order of the
        // "?" marks.
        return this.find(jpqlBuffer.toString(), paramList.toArray());
    }


    /**
     * 删除无效的附件，包括附件记录和磁盘文件
     */
    @Override
    public void deleteInvalidAttachment() {
        // 查询不在有效关系中的附件
        // 【仅删除业务模块相关附件】
        String jpql = "select a from Attachment a , AttachmentType b where a.attachmentTypeId = b.id and b.code = ? " +
                "and a.id not in (select attachmentId from AttachmentGroupRelation where valid = ?)";

        // Because of the "not in" subquery, an attachment with a valid relation in any group is
        // kept. One with only invalid relations, or none at all, is removed.
        List<Attachment> attachmentList = this.find(jpql, new Object[] {
                AttachmentConstants.ATAH_TYPE_BUSINESS_CODE,
                Boolean.TRUE
        });

        if (attachmentList != null && attachmentList.size() > 0) {
            String rootPath = AttachmentUtils.getRootPath();
            for (Attachment attachment : attachmentList) {
                // 删除磁盘文件
                File file = new File(rootPath + File.separator + attachment.getPath());
                // A missing file is skipped, and the record is still removed.
                if (file.exists()) {
                    file.delete();
                }
                // 删除附件数据
                this.remove(attachment);
            }
        }
    }
}
