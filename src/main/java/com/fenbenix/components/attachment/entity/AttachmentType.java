/*
 * Defines an attachment category in COMP_ATAH_TYPE, named by a code that is scoped to its creator;
 * Attachment and LargeAttachment refer to it through attachmentTypeId. The entity holds no
 * constraint of its own, so a lookup by creator and code has to match both fields.
 */
package com.fenbenix.components.attachment.entity;

import com.fenbenix.commons.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 附件类别，按创建者与编码区分
 * Title: AttachmentType
 */
@Entity(name = "AttachmentType")
@Table(name = "COMP_ATAH_TYPE")
public class AttachmentType extends BaseEntity {

    private static final long serialVersionUID = 5179480339512766322L;

    /** 类别编码，如 BUSINESS */
    @Column(name = "TYPE_CODE", length = 64)
    private String code;

    /** 类别名称 */
    @Column(name = "TYPE_NAME", length = 255)
    private String name;

    /** 创建者id */
    @Column(name = "CREATOR_ID", length = 64)
    private String creatorId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }
}
