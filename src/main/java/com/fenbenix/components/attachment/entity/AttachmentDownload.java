/*
 * Records one download of an attachment in COMP_ATAH_DOWNLOAD: the attachment id, the user's id
 * and name, and the time. Unlike the attachment and relation entities it has no lifecycle
 * callback, so the caller must set every value, the time included, before saving.
 */
package com.fenbenix.components.attachment.entity;

import com.fenbenix.commons.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 附件下载记录
 * Title: AttachmentDownload
 */
@Entity(name = "AttachmentDownload")
@Table(name = "COMP_ATAH_DOWNLOAD")
public class AttachmentDownload extends BaseEntity {

    private static final long serialVersionUID = -1986404755132930431L;

    /** 附件id */
    @Column(name = "ATAH_ID", length = 64)
    private String attachmentId;

    /** 下载人id */
    @Column(name = "USER_ID", length = 64)
    private String userId;

    /** 下载人姓名 */
    @Column(name = "USER_NAME", length = 255)
    private String userName;

    /** 下载时间 */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DOWNLOAD_TIME")
    private Date downLoadTime;

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Date getDownLoadTime() {
        return downLoadTime;
    }

    /**
     * Stays null unless set, since nothing fills it on persist; the column is a full timestamp,
     * not only a date.
     */
    public void setDownLoadTime(Date downLoadTime) {
        this.downLoadTime = downLoadTime;
    }
}
