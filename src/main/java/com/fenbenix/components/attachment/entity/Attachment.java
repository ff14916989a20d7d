/*
 * Persists the metadata of one stored file as a row of COMP_ATAH; the bytes themselves sit on disk
 * at the attachment root followed by path. Group membership and validity are not fields here but
 * rows in AttachmentGroupRelation that point at this entity's id. Two JPA lifecycle callbacks keep
 * the timestamps: insertion fills only the ones still null, and every update restamps the modify
 * time.
 */
package com.fenbenix.components.attachment.entity;

import com.fenbenix.commons.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 附件。path 为相对附件根目录的路径（以分隔符开头），根目录加 path 即磁盘文件。
 * Title: Attachment
 */
@Entity(name = "Attachment")
@Table(name = "COMP_ATAH")
public class Attachment extends BaseEntity {

    private static final long serialVersionUID = -3275128453260927121L;

    /** 文件名（原始文件名） */
    @Column(name = "FILE_NAME", length = 500)
    private String name;

    /** 后缀，最后一个点之后的文字，不含点 */
    @Column(name = "FILE_SUFFIX", length = 255)
    private String suffix;

    /** MIME 类型 */
    @Column(name = "FILE_TYPE", length = 255)
    private String type;

    /** 文件大小（字节数的文本） */
    @Column(name = "FILE_SIZE", length = 32)
    private String size;

    /** 相对附件根目录的路径 */
    @Column(name = "FILE_PATH", length = 1000)
    private String path;

    /** 图标路径 */
    @Column(name = "ICON_PATH", length = 1000)
    private String iconPath;

    /** 附件类别id */
    @Column(name = "ATAH_TYPE_ID", length = 64)
    private String attachmentTypeId;

    /**
     * If the caller leaves it null, fillAttachmentTimes sets it on first persist; a value assigned
     * earlier is kept.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CREATE_TIME")
    private Date createTime;

    /**
     * On insert it defaults to createTime, so a new row has equal create and modify times; after
     * that, each update overwrites it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFY_TIME")
    private Date modifyTime;

    /**
     * 新增时补齐创建与修改时间
     */
    @PrePersist
    protected void fillAttachmentTimes() {
        // Only a missing value is filled, so a create time set before persisting survives the
        // insert.
        if (createTime == null) {
            createTime = new Date();
        }
        if (modifyTime == null) {
            // Reuses createTime instead of calling new Date() again, so both columns hold the
            // identical instant on a new row.
            modifyTime = createTime;
        }
    }

    /**
     * 更新时记录修改时间
     */
    @PreUpdate
    protected void touchAttachmentModifyTime() {
        // Unconditional, so a modifyTime set by hand before an update is replaced with the current
        // time.
        modifyTime = new Date();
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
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

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
