/*
 * Declares the attachment operations used by the rest of the program: storing uploaded or on-disk
 * files as attachments, managing their group membership and per-group validity, copying a group's
 * attachments into a new group, and producing usable file copies, square images, download records
 * and organisation links. The group id is the handle most methods take or return, and the copy and
 * create methods hand back the id of the group they make. Failures in file handling surface as the
 * checked AttachmentException or as IOException, while the group and validity methods declare no
 * checked exception.
 */
package com.fenbenix.components.attachment.service;

import com.fenbenix.components.attachment.entity.Attachment;
import com.fenbenix.components.attachment.entity.AttachmentOrg;
import com.fenbenix.components.attachment.entity.AttachmentType;
import com.fenbenix.components.attachment.exception.AttachmentException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * 附件服务
 * Title: AttachmentService
 */
public interface AttachmentService {

    /**
     * 保存编辑后的附件：附件存在时覆盖其磁盘文件并更新大小，否则按 catNum 新建附件并加入组
     *
     * @return 附件id
     */
    String saveEdited(CommonsMultipartFile file, String attachmentId,
            String creatorId, String groupId, String catNum) throws AttachmentException;

    /**
     * 上传附件并加入组
     */
    Attachment upload(CommonsMultipartFile file, String groupId,
            String creatorId, String typeCode, boolean validImmediately) throws AttachmentException;

    /**
     * 上传附件并加入组，可加密存储，缺失的附件类别按 typeName 新建
     */
    Attachment upload(CommonsMultipartFile file, String groupId,
            String creatorId, String typeCode, boolean validImmediately, boolean encrypt, String typeName)
        throws AttachmentException;

    /**
     * 按创建者和编码获取附件类别，BUSINESS 缺失时新建
     */
    AttachmentType getAttachmentType(String creatorId, String typeCode) throws AttachmentException;

    /**
     * 改变组内附件的有效状态
     */
    void changeValidState(String groupId, String[] attachmentIdArray, boolean valid);

    /**
     * 获取组内附件，valid 为 null 时不过滤
     */
    List<Attachment> getAttachmentByGroupId(String groupId, Boolean valid);

    /**
     * 复制组内有效附件的记录（共用磁盘文件）到新组
     *
     * @return 新组id，无有效附件时为 null
     */
    String copyAttachmentByGroupId(String groupId);

    /**
     * 复制组内有效附件的记录与磁盘文件到新组
     */
    String copyAttachmentPhysicalByGroupId(String groupId) throws AttachmentException;

    /**
     * 复制组内有效附件到新组，部门备考簿只复制 orgCode 对应部门的
     */
    String copyAttachmentBkbByGroupId(String groupId, String orgCode) throws AttachmentException;

    /**
     * 按逗号分隔的附件id复制附件到新组
     */
    String copyAttachmentsByIds(String attachIds) throws AttachmentException;

    /**
     * 按逗号分隔的附件id复制附件，并带上 groupId 的正文，到新组
     */
    String copyAttachmentsByIds(String groupId, String attachIds) throws AttachmentException;

    /**
     * 只复制组内的附件与正文（不含痕迹等）到新组
     */
    String copyAttachmentNoTraceByGroup(String groupId) throws AttachmentException;

    /**
     * 删除无效的附件关系及业务附件
     */
    void deleteInvalidAttachments();

    /**
     * 为附件建立新组
     *
     * @return 新组id
     */
    String createNewGroupRelations(String... attachmentId);

    /**
     * 把图片附件裁成正方形并缩放为 300x300
     */
    void filledToSquares(String attachmentId) throws Exception;

    /**
     * 记录附件下载
     */
    void saveDownloadRecord(String attachmentId, String sysUserId, String userName);

    /**
     * 把磁盘文件（路径 → 文件名）存为附件并放入新组
     *
     * @return success、fail、groupId 三项
     */
    Map<String, Object> createAndGetAttachmentsGroupId(Map<String, String> filepaths,
            String creatorId, Map<String, Object> params) throws AttachmentException;

    /**
     * Overload without the params map; its creator parameter takes the place of creatorId in the
     * preceding form, and it returns the same kind of result map.
     */
    Map<String, Object> createAndGetAttachmentsGroupId(Map<String, String> filepaths,
            String creator) throws AttachmentException;

    /**
     * Single-file form: takes one path and its file name and returns the group id as a String
     * instead of a result map.
     */
    String createAndGetAttachmentsGroupId(String filepath, String fileFullName, String creator,
            Map<String, Object> params) throws AttachmentException;

    /**
     * Single-file form without the params map, also returning only the group id.
     */
    String createAndGetAttachmentGroupId(String filepath, String fileFullName, String creator)
            throws AttachmentException;

    /**
     * 把磁盘文件（路径 → 文件名）存为附件并放入已有组
     */
    Map<String, List<String>> saveAttachmentsByGroupId(Map<String, String> filepaths,
            String creator, String groupId) throws AttachmentException;

    /**
     * Single-file counterpart of the map-returning form above; it reports the outcome as a boolean
     * instead of lists.
     */
    boolean saveAttachmentByGroupId(String filepath, String fileFullName, String creator,
            String groupId) throws AttachmentException;

    /**
     * Multi-file form that also takes the params map, with the creator passed as creatorId.
     */
    Map<String, List<String>> saveAttachmentsByGroupId(Map<String, String> filepaths,
            String creatorId, String groupId, Map<String, Object> params) throws AttachmentException;

    /**
     * Single-file form with the params map, returning a boolean.
     */
    boolean saveAttachmentByGroupId(String filepath, String fileFullName, String creator,
            String groupId, Map<String, Object> params) throws AttachmentException;

    /**
     * 在 path 下生成附件的可用（已解密）副本
     */
    File getAttachmentForApply(String attachmentId, String path) throws IOException;

    /**
     * Group-wide form of getAttachmentForApply that yields an array of File objects under path
     * instead of one.
     */
    File[] getAttachmentsForApply(String groupId, String path) throws IOException;

    /**
     * Same as the group form, but works from an explicit array of attachment ids.
     */
    File[] attachmentsForApply(String[] attachmentIds, String path) throws IOException;

    /**
     * 获取所有附件类别
     */
    List<AttachmentType> getAttachmentAllType() throws IOException;

    /**
     * 记录附件所属部门（已有记录时不变）
     */
    void updateOrgAttach(String attachmentId, String orgCode, String orgName);

    /**
     * Takes only an attachment id and returns the AttachmentOrg type that updateOrgAttach records
     * against it.
     */
    AttachmentOrg validOrgAttach(String attachmentId);

    /**
     * 生成正文清稿痕迹副本并加入组
     */
    Attachment attachQingGao(String creatorId, String attachmentId, String groupId);

    /**
     * 附件改名
     */
    String attachmentReName(String attachmentId, String newName);
}
