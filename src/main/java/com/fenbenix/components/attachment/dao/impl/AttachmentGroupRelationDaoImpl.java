/*
 * Keeps the valid flag on AttachmentGroupRelation rows and purges the rows flagged false, using
 * bulk JPQL run through the inherited update helper. changeValidState binds every value by
 * position. For example, group "g" with ids ["a", " ", "b"] and valid true yields "in(?,?)" with
 * parameters [true, "g", "a", "b"].
 */
package com.fenbenix.components.attachment.dao.impl;

import com.fenbenix.commons.dao.impl.GenericDaoImpl;
import com.fenbenix.components.attachment.dao.AttachmentGroupRelationDao;
import com.fenbenix.components.attachment.entity.AttachmentGroupRelation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * 附件与组关系Dao实现类
 * Title: AttachmentGroupRelationDaoImpl
 */
@Repository
public class AttachmentGroupRelationDaoImpl extends GenericDaoImpl<AttachmentGroupRelation>
        implements AttachmentGroupRelationDao {


    /**
     * 改变附件与组关系表中的有效状态
     *
     * @param groupId 组id
     * @param attachmentIdArray 附件id数组
     * @param valid 是否有效
     */
    @Override
    public void changeValidState(String groupId, String[] attachmentIdArray, boolean valid) {
        // A blank group or an empty id array changes nothing and runs no statement.
        if (StringUtils.isBlank(groupId) || attachmentIdArray == null || attachmentIdArray.length < 1) {
            return;
        }

        // 拼接关系表的实体名和字段名相关的JPQL
        StringBuffer jpqlBuffer = new StringBuffer("update AttachmentGroupRelation agr set agr.valid = ? "
                + "where agr.groupId = ? ");
        List<Object> paramList = new ArrayList<>();
        // The order here must match the "?" order in the statement: valid first, then groupId,
        // then each id.
        paramList.add(valid);
        paramList.add(groupId);
        // 拼接附件id列表条件体，每个id以参数绑定
        StringBuffer inBuffer = new StringBuffer();
        for (String attachmentId : attachmentIdArray) {
            // Blank ids are skipped for both the marker and the parameter, so the two counts
            // always stay equal.
            if (StringUtils.isNotBlank(attachmentId)) {
                inBuffer.append("?,");
                paramList.add(attachmentId);
            }
        }
        // With every id blank there is nothing to change.
        if (inBuffer.length() == 0) {
            return;
        }
        // This trims the trailing comma, so "?,?," becomes "?,?".
        jpqlBuffer.append(" and agr.attachmentId in("
                + inBuffer.substring(0, inBuffer.length()-1) + ")");

        this.update(jpqlBuffer.toString(), paramList.toArray());
    }

    /**
     * 删除无效的附件与组关系
     */
    @Override
    public void deleteInvalidAttachmentGroupRelation() {
        // Removes only relations flagged false; valid relations are untouched.
        String jpql= "delete from AttachmentGroupRelation agr where agr.valid = ?";
        this.update(jpql,new Object[]{false});
    }

}
