/*
 * Stores only the content checksum and the category of a large file in COMP_LARGE_ATAH, with no
 * name, path or size columns; membership and validity in groups live in
 * LargeAttachmentGroupRelation.
 */
package com.fenbenix.components.attachment.entity;

import com.fenbenix.commons.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 大文件附件：文件经 ftp 上传，此处记录其 MD5 码与附件类别，按 MD5 判重
 * Title: LargeAttachment
 */
@Entity(name = "LargeAttachment")
@Table(name = "COMP_LARGE_ATAH")
public class LargeAttachment extends BaseEntity {

    private static final long serialVersionUID = 4407871420930368861L;

    /** 文件内容的 MD5 码 */
    @Column(name = "MD5_CODE", length = 64)
    private String md5Code;

    /** 附件类别id */
    @Column(name = "ATAH_TYPE_ID", length = 64)
    private String attachmentTypeId;

    public String getMd5Code() {
        return md5Code;
    }

    /**
     * The 64-character column leaves room beyond the 32 hex digits of an MD5 value.
     */
    public void setMd5Code(String md5Code) {
        this.md5Code = md5Code;
    }

    public String getAttachmentTypeId() {
        return attachmentTypeId;
    }

    public void setAttachmentTypeId(String attachmentTypeId) {
        this.attachmentTypeId = attachmentTypeId;
    }
}
