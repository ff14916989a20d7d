/*
 * Mirrors AttachmentGroupRelation for large attachments in its own table,
 * COMP_LARGE_ATAH_GROUP_RELATION: each row joins one large attachment id to one group id and holds
 * the per-group valid flag, written as 1/0 into a non-null column. The insert callback fills
 * createTime when it is still null.
 */
package com.fenbenix.components.attachment.entity;

import com.fenbenix.commons.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

/**
 * 大文件附件与组的关系，有效状态记在关系上
 * Title: LargeAttachmentGroupRelation
 */
@Entity(name = "LargeAttachmentGroupRelation")
@Table(name = "COMP_LARGE_ATAH_GROUP_RELATION")
public class LargeAttachmentGroupRelation extends BaseEntity {

    private static final long serialVersionUID = -6032810944413358316L;

    /** 大文件附件id */
    @Column(name = "ATAH_ID", length = 64)
    private String attachmentId;

    /** 组id */
    @Column(name = "GROUP_ID", length = 64)
    private String groupId;

    /** 是否有效，存为 1/0 */
    @Type(type = "numeric_boolean")
    @Column(name = "IS_VALID", nullable = false)
    private boolean valid;

    /** 关系创建时间，组内附件按其排序 */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CREATE_TIME")
    private Date createTime;

    /**
     * 新增时补齐创建时间
     */
    @PrePersist
    protected void fillLargeRelationCreateTime() {
        // A create time assigned before persisting is kept; only null is replaced with the current
        // time.
        if (createTime == null) {
            createTime = new Date();
        }
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * The primitive defaults to false, so without setValid(true) a new relation is stored as
     * invalid.
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
