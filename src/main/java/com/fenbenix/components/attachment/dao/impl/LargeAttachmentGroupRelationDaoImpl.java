/*
 * Maintains LargeAttachmentGroupRelation rows: it flips their valid flag per group, bulk-deletes
 * rows flagged false, and adds new rows through merge. changeValidState builds an "in(...)" list
 * with one bound "?" per non-blank id, so blank entries are dropped rather than matched.
 */
package com.fenbenix.components.attachment.dao.impl;

import com.fenbenix.commons.dao.impl.GenericDaoImpl;
import com.fenbenix.components.attachment.dao.LargeAttachmentGroupRelationDao;
import com.fenbenix.components.attachment.entity.LargeAttachmentGroupRelation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * 大文件附件与组关系 dao 实现类
 */
@Repository
public class LargeAttachmentGroupRelationDaoImpl  extends GenericDaoImpl<LargeAttachmentGroupRelation>
        implements LargeAttachmentGroupRelationDao {
    /**
     * A blank group, a null or empty array, or ids that are all blank make this return without
     * running a statement. Parameters go in the order valid, groupId, then each kept id, matching
     * the "?" order.
     */
    @Override
    public void changeValidState(String groupId, String[] attachmentIdArray, boolean valid) {
        if (StringUtils.isBlank(groupId) || attachmentIdArray == null || attachmentIdArray.length < 1) {
            return;
        }

        // 拼接关系表的实体名和字段名相关的JPQL
        StringBuffer jpqlBuffer = new StringBuffer("update LargeAttachmentGroupRelation agr set agr.valid = ? "
                + "where agr.groupId = ? ");
        List<Object> paramList = new ArrayList<>();
        paramList.add(valid);
        paramList.add(groupId);
        // 拼接附件id列表条件体，每个id以参数绑定
        StringBuffer inBuffer = new StringBuffer();
        for (String attachmentId : attachmentIdArray) {
            if (StringUtils.isNotBlank(attachmentId)) {
                inBuffer.append("?,");
                paramList.add(attachmentId);
            }
        }
        // With every id blank there is nothing to change.
        if (inBuffer.length() == 0) {
            return;
        }
        // This drops the trailing comma, for example "?,?," becomes "?,?".
        jpqlBuffer.append(" and agr.attachmentId in("
                + inBuffer.substring(0, inBuffer.length()-1) + ")");

        this.update(jpqlBuffer.toString(), paramList.toArray());
    }

    /**
     * A bulk delete, run through update, of every relation whose valid flag is false.
     */
    @Override
    public void deleteInvalidAttachmentGroupRelation() {
        String jpql= "delete from LargeAttachmentGroupRelation agr where agr.valid = ?";
        this.update(jpql,new Object[]{false});
    }

    /**
     * Delegates to the inherited merge without any checks on the relation.
     */
    @Override
    public void addRelationInfo(LargeAttachmentGroupRelation atahGroupRel) {
        merge(atahGroupRel);
    }
}
