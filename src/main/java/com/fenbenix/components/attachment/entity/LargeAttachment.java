package com.fenbenix.components.attachment.entity;

import com.fenbenix.commons.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 大文件附件：文件经 ftp 上传，此处只记录文件信息，按 MD5 判重
 * Title: LargeAttachment
 */
@Entity(name = "LargeAttachment")
@Table(name = "COMP_LARGE_ATAH")
public class LargeAttachment extends BaseEntity {

    private static final long serialVersionUID = 4407871420930368861L;

    /** 文件名 */
    @Column(name = "FILE_NAME", length = 500)
    private String name;

    /** 后缀，不含点 */
    @Column(name = "FILE_SUFFIX", length = 255)
    private String suffix;

    /** 文件大小（字节数的文本） */
    @Column(name = "FILE_SIZE", length = 32)
    private String size;

    /** 文件在 ftp 上的路径 */
    @Column(name = "FILE_PATH", length = 1000)
    private String path;

    /** 文件内容的 MD5 码 */
    @Column(name = "MD5_CODE", length = 64)
    private String md5Code;

    /** 附件类别id */
    @Column(name = "ATAH_TYPE_ID", length = 64)
    private String attachmentTypeId;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CREATE_TIME")
    private Date createTime;

    /**
     * 新增时补齐创建时间
     */
    @PrePersist
    protected void fillLargeAttachmentCreateTime() {
        if (createTime == null) {
            createTime = new Date();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMd5Code() {
        return md5Code;
    }

    public void setMd5Code(String md5Code) {
        this.md5Code = md5Code;
    }

    public String getAttachmentTypeId() {
        return attachmentTypeId;
    }

    public void setAttachmentTypeId(String attachmentTypeId) {
        this.attachmentTypeId = attachmentTypeId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
