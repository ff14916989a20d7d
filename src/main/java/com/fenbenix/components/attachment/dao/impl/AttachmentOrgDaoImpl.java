/*
 * Looks up the AttachmentOrg row for one attachment id through the inherited find helper and
 * returns a single entity or null.
 */
package com.fenbenix.components.attachment.dao.impl;

import com.fenbenix.commons.dao.impl.GenericDaoImpl;
import com.fenbenix.components.attachment.dao.AttachmentOrgDao;
import com.fenbenix.components.attachment.entity.AttachmentOrg;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 附件机构 dao 实现类
 */
@Repository
public class AttachmentOrgDaoImpl extends GenericDaoImpl<AttachmentOrg> implements AttachmentOrgDao {
    /**
     * 根据附件id查找
     * @param attachmentId 附件id
     * @return 查找到的第一条记录，无则返回null
     */
    @Override
    public AttachmentOrg selectAttachOrgByAttachmentId(String attachmentId) {
        String jpql = "from AttachmentOrg ao where ao.attachmentId = ?";
        List<AttachmentOrg> attachmentOrgList = find(jpql, new Object[]{attachmentId});
        // When several rows share the id, the first one the query returns is used. Since the query
        // has no ordering, which row that is, is not fixed.
        if(attachmentOrgList != null && !attachmentOrgList.isEmpty() && attachmentOrgList.get(0) != null) {
            return attachmentOrgList.get(0);
        }
        return null;
    }
}
