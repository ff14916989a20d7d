/*
 * Ties an attachment id to an organisation, by code and name, in COMP_ATAH_ORG, with a type field
 * of up to 16 characters. It is a plain mapped bean with no callbacks or checks; every value comes
 * from the caller.
 */
package com.fenbenix.components.attachment.entity;

import com.fenbenix.commons.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 附件所属机构（如部门备考簿）
 * Title: AttachmentOrg
 */
@Entity(name = "AttachmentOrg")
@Table(name = "COMP_ATAH_ORG")
public class AttachmentOrg extends BaseEntity {

    private static final long serialVersionUID = 8571326632604829115L;

    /** 附件id */
    @Column(name = "ATAH_ID", length = 64)
    private String attachmentId;

    /** 机构编码 */
    @Column(name = "ORG_CODE", length = 64)
    private String orgCode;

    /** 机构名称 */
    @Column(name = "ORG_NAME", length = 255)
    private String orgName;

    /** 记录类型 */
    @Column(name = "ORG_TYPE", length = 16)
    private String type;

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    /**
     * The code, not the name, is what AttachmentService's updateOrgAttach and
     * copyAttachmentBkbByGroupId receive as orgCode.
     */
    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
